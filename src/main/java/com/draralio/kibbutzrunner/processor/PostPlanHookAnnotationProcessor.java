/*
 * Runs the six field annotation processors for a post-plan hook addon in a fixed order, using the
 * same lazy, Lombok-generated constructor injection as NLPAnnotationProcessor. It reuses the email
 * sender, run result and runtime provider processors and uses HookTestDataAnnotationProcessor for
 * test data. The first exception stops the sequence and propagates to the caller.
 */
package com.draralio.kibbutzrunner.processor;

import com.draralio.kibbutzrunner.processor.fields.CICDAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.EmailSenderAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.HookTestDataAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.JunitReportAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RunResultAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RuntimeProviderAnnotationProcessor;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
@Log4j2
public class PostPlanHookAnnotationProcessor {
    private final HookTestDataAnnotationProcessor testDataAnnotationProcessor;
    private final EmailSenderAnnotationProcessor emailSenderAnnotationProcessor;
    private final RunResultAnnotationProcessor runResultAnnotationProcessor;
    private final RuntimeProviderAnnotationProcessor runtimeProviderAnnotationProcessor;
    private final CICDAnnotationProcessor cicdAnnotationProcessor;
    private final JunitReportAnnotationProcessor junitReportAnnotationProcessor;

    public void process() throws Exception {
        // These log messages have the same text NLPAnnotationProcessor writes, so the log alone
        // does not show which of the two ran.
        log.info("Processing addon nlp annotations");
        testDataAnnotationProcessor.process();
        emailSenderAnnotationProcessor.process();
        runResultAnnotationProcessor.process();
        runtimeProviderAnnotationProcessor.process();
        // CICD and JUnit report processing come after the run result and runtime provider steps in
        // this sequence.
        cicdAnnotationProcessor.process();
        junitReportAnnotationProcessor.process();
        log.info("Completed processing addon nlp annotations");
    }
}
