/*
 * Runs the field annotation processors used for an NLP addon, one after another in a fixed order.
 * process calls each of the eighteen injected processors once, between a start and a completion
 * log line. Lombok generates the constructor for every final field and marks it @Autowired and
 * @Lazy, so Spring injects lazy-resolving proxies and each real processor bean is resolved only
 * when first called. An exception from any processor propagates out of process, and the processors
 * after it do not run.
 */
package com.draralio.kibbutzrunner.processor;

import com.draralio.kibbutzrunner.processor.fields.AIAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.DriverAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.ElementAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.EmailSenderAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.EnvironmentAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.MailBoxAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.OCRAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RunMetadataAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RunResultAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RuntimeDataAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.RuntimeProviderAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestCaseResultAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestDataAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestDataProfileAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestDataSetAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestMachineResultAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestStepResultAnnotationProcessor;
import com.draralio.kibbutzrunner.processor.fields.TestSuiteResultAnnotationProcessor;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}) )
public class NLPAnnotationProcessor {

    // The order of these fields only fixes the constructor parameter order; the run order is set
    // by the calls in process.
    private final DriverAnnotationProcessor driverAnnotationProcessor;
    private final ElementAnnotationProcessor elementAnnotationProcessor;
    private final TestDataAnnotationProcessor testDataAnnotationProcessor;
    private final EnvironmentAnnotationProcessor environmentAnnotationProcessor;
    private final TestDataProfileAnnotationProcessor testDataProfileAnnotationProcessor;
    private final TestDataSetAnnotationProcessor testDataSetAnnotationProcessor;
    private final RuntimeDataAnnotationProcessor runtimeDataAnnotationProcessor;
    private final RuntimeProviderAnnotationProcessor runtimeProviderAnnotationProcessor;
    private final EmailSenderAnnotationProcessor emailSenderAnnotationProcessor;
    private final MailBoxAnnotationProcessor mailBoxAnnotationProcessor;
    private final OCRAnnotationProcessor ocrAnnotationProcessor;
    private final TestStepResultAnnotationProcessor testStepResultAnnotationProcessor;
    private final RunMetadataAnnotationProcessor runMetadataAnnotationProcessor;
    private final RunResultAnnotationProcessor runResultAnnotationProcessor;
    private final TestMachineResultAnnotationProcessor testMachineResultAnnotationProcessor;
    private final TestSuiteResultAnnotationProcessor testSuiteResultAnnotationProcessor;
    private final TestCaseResultAnnotationProcessor testCaseResultAnnotationProcessor;
    private final AIAnnotationProcessor aiAnnotationProcessor;

    // Nothing is caught here, so whatever a processor throws reaches the caller unchanged and the
    // completion message is not logged.
    public void process() throws Exception {
        log.info("Processing addon nlp annotations");
        // The calls run sequentially on the calling thread, so reordering these lines changes
        // which processors have already finished when a later one starts.
        driverAnnotationProcessor.process();
        elementAnnotationProcessor.process();
        testDataAnnotationProcessor.process();
        environmentAnnotationProcessor.process();
        testDataProfileAnnotationProcessor.process();
        testDataSetAnnotationProcessor.process();
        runtimeDataAnnotationProcessor.process();
        runtimeProviderAnnotationProcessor.process();
        emailSenderAnnotationProcessor.process();
        mailBoxAnnotationProcessor.process();
        ocrAnnotationProcessor.process();
        // The result and metadata processors come after the driver, element, test data, email and
        // OCR ones, and AIAnnotationProcessor runs last.
        testStepResultAnnotationProcessor.process();
        runMetadataAnnotationProcessor.process();
        runResultAnnotationProcessor.process();
        testMachineResultAnnotationProcessor.process();
        testSuiteResultAnnotationProcessor.process();
        testCaseResultAnnotationProcessor.process();
        aiAnnotationProcessor.process();
        log.info("Completed processing addon nlp annotations");
    }
}
