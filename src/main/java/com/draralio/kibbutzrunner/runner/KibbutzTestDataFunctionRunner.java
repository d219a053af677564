/*
 * Runs a test data function from an addon. Addon classes are loaded and annotations processed,
 * then the executor's no-argument generate method is called by reflection and its return value
 * cast to TestData. The string form of that value is written as the result, and addon logs are
 * written in finally whether or not the run succeeded. Failures go to RunnerExceptionHandler with
 * the addon's own exception unwrapped, and no result is written for them.
 */
package com.draralio.kibbutzrunner.runner;

import com.draralio.kibbutzrunner.exceptions.RunnerExceptionHandler;
import com.draralio.kibbutzrunner.output.ResultOutputWriter;
import com.draralio.kibbutzrunner.output.SnippetReader;
import com.draralio.kibbutzrunner.processor.TestDataFunctionAnnotationProcessor;
import com.draralio.kibbutzrunner.service.ClassLoaderService;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.TestData;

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
public class KibbutzTestDataFunctionRunner {
    private final ClassLoaderService classLoaderService;
    private final TestDataFunctionAnnotationProcessor annotationProcessor;
    private final RunnerExceptionHandler exceptionHandler;
    private final ResultOutputWriter resultOutputWriter;
    private final SnippetReader snippetReader;

    @SneakyThrows
    public void run() {
        log.info("Running addon test data function runner");
        // consumeResultFromAddon runs before the success log, so a failing write skips that log
        // line and goes straight to the catch.
        try {
            beforeExecute();
            TestData result = execute();
            consumeResultFromAddon(result);
            log.info("Addon test data function runner result {}", result);
        } catch (Exception e) {
            // The addon's own exception arrives wrapped by Method.invoke.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            log.error("Addon test data function runner failed {}", cause.getMessage(), cause);
            exceptionHandler.handleException(cause);
        } finally {
            afterExecute();
        }
    }

    private void beforeExecute() throws Exception {
        log.info("Before executing addon test data function runner");
        classLoaderService.loadAddonClasses();
        annotationProcessor.process();
        log.info("Completed before executing addon test data function runner tasks");
    }

    private TestData execute() throws Exception {
        log.info("Executing addon test data function runner");
        Method generateMethod = StateService.getInstance().getAddonExecutorClass().getDeclaredMethod("generate");
        generateMethod.setAccessible(true);
        Object instance = StateService.getInstance().getAddonExecutorInstance();
        // A return value of any other type throws ClassCastException, which is handled like any
        // other failure.
        TestData result = (TestData) generateMethod.invoke(instance);
        log.info("Completed execution of addon test data function runner {}", result);
        return result;
    }

    // Only the logs are written here. Unlike the NLP runner, no runtime data is saved and no
    // result is written on failure.
    private void afterExecute() {
        log.info("After executing addon test data function runner");
        String message = snippetReader.readLoggerMessage();
        resultOutputWriter.writeLogsToFile(message);
    }

    // A null TestData or a null value throws NullPointerException here. The catch in run handles
    // it, and writeResultToFile is never called.
    private void consumeResultFromAddon(TestData result) {
        resultOutputWriter.writeResultToFile(result.getValue().toString());
    }
}
