/*
 * Runs a post-plan hook from an addon. Addon classes are loaded and annotations processed, then
 * the executor's no-argument execute method is called by reflection and its returned string
 * converted to HookResult. Failures are logged with the addon's own exception unwrapped, passed to
 * RunnerExceptionHandler and recorded as FAILED. The result is written in a finally block. The
 * executor class and instance come from the StateService singleton.
 */
package com.draralio.kibbutzrunner.runner;

import com.draralio.kibbutzrunner.enums.HookResult;
import com.draralio.kibbutzrunner.exceptions.RunnerExceptionHandler;
import com.draralio.kibbutzrunner.output.ResultOutputWriter;
import com.draralio.kibbutzrunner.processor.PostPlanHookAnnotationProcessor;
import com.draralio.kibbutzrunner.service.ClassLoaderService;
import com.draralio.kibbutzrunner.service.StateService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
public class KibbutzPostPlanHookRunner {
    private final ClassLoaderService classLoaderService;
    private final PostPlanHookAnnotationProcessor annotationProcessor;
    private final RunnerExceptionHandler exceptionHandler;
    private final ResultOutputWriter resultOutputWriter;

    @SneakyThrows
    public void run() {

        log.info("Running kibbutz post plan hook runner");
        HookResult result = null;
        // Only Exception is caught. An Error skips the catch, and finally then writes whatever
        // result holds, which is null if execute had not returned.
        try {
            beforeExecute();
            result = execute();
            log.info("Addon post plan hook runner result {}", result);
        } catch (Exception e) {
            // The addon's own exception arrives wrapped by Method.invoke.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            log.error("Addon post plan hook runner failed {}", cause.getMessage(), cause);
            result = HookResult.FAILED;
            exceptionHandler.handleException(cause);
        } finally {
            afterExecute(result);
        }
    }

    private void beforeExecute() throws Exception {
        log.info("Before executing addon post plan hook runner");
        classLoaderService.loadAddonClasses();
        annotationProcessor.process();
        log.info("Completed before executing addon post plan hook runner tasks");
    }

    private HookResult execute() throws Exception {
        log.info("Executing addon post plan hook runner");
        Method executeMethod = StateService.getInstance().getAddonExecutorClass().getDeclaredMethod("execute");
        executeMethod.setAccessible(true);
        Object instance = StateService.getInstance().getAddonExecutorInstance();
        Object returnValue = executeMethod.invoke(instance);
        // A string that names no HookResult constant makes valueOf throw IllegalArgumentException.
        // Unlike in the NLP runner, this ends as plain FAILED, since hooks have no conditional
        // result.
        HookResult result = HookResult.valueOf(returnValue.toString());
        log.info("Completed execution of addon post plan hook runner {}", result);
        return result;
    }

    // Only the result is written. No logs, messages or runtime data are read or saved for hooks.
    private void afterExecute(HookResult result) {
        log.info("After executing post plan hook runner");
        resultOutputWriter.writeResultToFile(result);
    }

}
