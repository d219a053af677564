/*
 * Runs one NLP step from an addon. run loads the addon classes and processes annotations, calls
 * the addon executor's no-argument execute method by reflection, and maps the returned string onto
 * NlpSnippetResult. It then writes a success or error message, runtime data, logs and the result
 * through ResultOutputWriter. The executor class, its instance and the run request are read from
 * the StateService singleton rather than passed in. afterExecute runs in finally, so data, logs
 * and a result are written when a step fails as well.
 */
package com.draralio.kibbutzrunner.runner;

import com.draralio.kibbutzrunner.enums.NlpSnippetResult;
import com.draralio.kibbutzrunner.exceptions.RunnerExceptionHandler;
import com.draralio.kibbutzrunner.output.ResultOutputWriter;
import com.draralio.kibbutzrunner.output.SnippetReader;
import com.draralio.kibbutzrunner.processor.NLPAnnotationProcessor;
import com.draralio.kibbutzrunner.runtime.RuntimeDataProcessor;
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
public class KibbutzNlpStepRunner {
    private final ClassLoaderService classLoaderService;
    private final NLPAnnotationProcessor nlpAnnotationProcessor;
    private final RuntimeDataProcessor runtimeDataProcessor;
    private final ResultOutputWriter resultOutputWriter;
    private final RunnerExceptionHandler exceptionHandler;
    private final SnippetReader snippetReader;

    public void run() {
        log.info("Running addon nlp step runner");
        NlpSnippetResult result = null;
        // The catch takes any Throwable, so result is set on both the normal and the failing path
        // before finally hands it to afterExecute.
        try {
            beforeExecute();
            result = execute();
            result = handleConditionalStepResult(result);
            log.info("Addon nlp step runner result {}", result);
            consumeMessageFromAddon(result);
        } catch (Throwable e) {
            // The addon's own exception arrives wrapped by Method.invoke.
            e = e instanceof InvocationTargetException ? e.getCause() : e;
            log.error("Addon nlp step runner failed {}", e.getMessage(), e);
            // This includes the IllegalArgumentException from NlpSnippetResult.valueOf when
            // execute returns a string that names no constant. valueOf is case-sensitive, so a
            // returned "success" ends as CONDITION_FAILED. Any other exception gives FAILED, even
            // on a conditional step, because handleConditionalStepResult is applied only on the
            // normal path.
            result = e instanceof IllegalArgumentException ? NlpSnippetResult.CONDITION_FAILED : NlpSnippetResult.FAILED;
            exceptionHandler.handleException(e);
        } finally {
            afterExecute(result);
        }
    }

    private void beforeExecute() throws Exception {
        log.info("Before executing addon nlp step runner");
        classLoaderService.loadAddonClasses();
        nlpAnnotationProcessor.process();
        log.info("Completed before executing addon nlp step runner tasks");
    }

    private NlpSnippetResult execute() throws Exception {
        log.info("Executing addon nlp step runner");
        // getDeclaredMethod finds only a parameterless execute declared on the executor class
        // itself. An inherited or absent method raises NoSuchMethodException, which run reports as
        // FAILED.
        Method executeMethod = StateService.getInstance().getAddonExecutorClass().getDeclaredMethod("execute");
        executeMethod.setAccessible(true);
        Object instance = StateService.getInstance().getAddonExecutorInstance();
        Object returnValue = executeMethod.invoke(instance);
        // If execute returns null, toString throws NullPointerException, which also ends as
        // FAILED.
        NlpSnippetResult result = NlpSnippetResult.valueOf(returnValue.toString());
        log.info("Completed execution of addon nlp step runner {}", result);
        return result;
    }

    // @SneakyThrows lets checked exceptions from the reader and writers leave run, which declares
    // none. Because this runs in finally, nothing catches them.
    @SneakyThrows
    private void afterExecute(NlpSnippetResult result) {
        log.info("After executing addon nlp step runner");
        runtimeDataProcessor.saveRunTimeData();
        String logs = snippetReader.readLoggerMessage();
        resultOutputWriter.writeLogsToFile(logs);
        resultOutputWriter.writeResultToFile(result);
        log.info("Completed after executing addon nlp step runner tasks");
    }

    private NlpSnippetResult handleConditionalStepResult(NlpSnippetResult result) {
        // On a conditional step, a plain FAILED is reported as CONDITION_FAILED. Other results
        // pass through unchanged, and a request without the flag is no conditional step.
        if (Boolean.TRUE.equals(StateService.getInstance().getRunRequest().getIsConditionalStep()) && result == NlpSnippetResult.FAILED) {
            log.info("Addon condition nlp step runner failed");
            return NlpSnippetResult.CONDITION_FAILED;
        }
        return result;
    }

    private void consumeMessageFromAddon(NlpSnippetResult result) {
        log.info("Process messages based on execution result {}", result);
        // Every result other than SUCCESS, including CONDITION_FAILED, takes the error-message
        // path.
        if (result == NlpSnippetResult.SUCCESS) {
            String successMessage = snippetReader.readSuccessMessage();
            resultOutputWriter.writeSuccessMessageToFile(successMessage);
        } else {
            String errorMessage = snippetReader.readErrorMessage();
            resultOutputWriter.writeErrorMessageToFile(errorMessage);
        }
    }
}
