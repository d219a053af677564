/*
 * Handles a test data function addon by running the single parameter annotation processor between
 * a start and a completion log line.
 */
package com.draralio.kibbutzrunner.processor;

import com.draralio.kibbutzrunner.processor.fields.TestDataParameterAnnotationProcessor;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}) )
public class TestDataFunctionAnnotationProcessor {
    private final TestDataParameterAnnotationProcessor testDataParameterAnnotationProcessor;

    // Any exception from the parameter processor propagates, so the completion line is logged only
    // when it returns normally.
    public void process() throws Exception {
        log.info("Processing addon test data function annotations");
        testDataParameterAnnotationProcessor.process();
        log.info("Completed processing addon test data function annotations");
    }
}
