/*
 * Copies the test case result carried in the run request into each field of the addon executor
 * annotated with TestCaseResult, unless the plugin's after type is NONE. Nothing is fetched: the
 * same request object is written to every annotated field.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPAfterType;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.TestCaseResult;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestCaseResultAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating testcase result annotation processor");
    StateService stateService = StateService.getInstance();
    KibbutzNLPAfterType afterType =
      stateService.getRunRequest().getPluginDetails().getAfterType();
    // With after type NONE no test case result is injected, so annotated fields are left as they
    // are.
    if (afterType == KibbutzNLPAfterType.NONE) {
      log.info("Skip testcase result annotation processing");
      return;
    }

    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    Field[] declaredFields = clazz.getDeclaredFields();

    for (Field field : declaredFields) {
      TestCaseResult testCaseResult = field.getAnnotation(TestCaseResult.class);
      if (testCaseResult != null) {
        log.info("Initializing testcase result for addon nlp step {}", testCaseResult);
        // The value from the request is assigned as it is, so a null result in the request sets
        // the field to null.
        Object testCaseResultInstance = stateService.getRunRequest().getTestCaseResult();

        FieldUtils.writeField(instance, field.getName(), testCaseResultInstance, true);
      }
    }
  }
}
