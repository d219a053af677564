/*
 * Entry point for one addon run. It parses the raw request string, stores the parsed RunRequest in
 * the StateService singleton, and hands control to the runner that matches the request's class
 * type. The request must be stored before dispatch: the runners take no arguments and read shared
 * state from StateService, and the NLP runner reads the run request there.
 */
package com.draralio.kibbutzrunner.runner;

import com.draralio.kibbutzrunner.enums.KibbutzClassType;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.RequestParserService;
import com.draralio.kibbutzrunner.service.StateService;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
public class KibbutzRunner {
    private final KibbutzNlpStepRunner kibbutzNlpStepRunner;
    private final KibbutzTestDataFunctionRunner kibbutzTestDataFunctionRunner;
    private final KibbutzPostPlanHookRunner kibbutzPostPlanHookRunner;
    private final RequestParserService requestParserService;

    // All four collaborators are fetched directly from the given application context.
    public KibbutzRunner(ConfigurableApplicationContext context) {
        this.kibbutzNlpStepRunner = context.getBean(KibbutzNlpStepRunner.class);
        this.kibbutzTestDataFunctionRunner = context.getBean(KibbutzTestDataFunctionRunner.class);
        this.kibbutzPostPlanHookRunner = context.getBean(KibbutzPostPlanHookRunner.class);
        this.requestParserService = context.getBean(RequestParserService.class);
    }

    public void run(String request) {
        log.info("Starting addon runner execution");

        RunRequest runRequest = requestParserService.parseRequest(request);
        log.info("RunRequest successfully parsed: {}", runRequest);

        StateService.getInstance().setRunRequest(runRequest);

        KibbutzClassType classType = runRequest.getClassType();
        log.info("Determined class type: {}", classType);

        // A null class type makes this switch throw NullPointerException. A constant without a
        // case falls to default, and no runner runs.
        switch (classType) {
            case NLP:
                kibbutzNlpStepRunner.run();
                break;
            case TEST_DATA_FUNCTION:
                kibbutzTestDataFunctionRunner.run();
                break;
            case TEST_PLAN_HOOK:
                kibbutzPostPlanHookRunner.run();
                break;
            default:
                break;
        }
    }
}
