/*
 * Sets every field of the addon executor annotated with TestStepResult to a new step result whose
 * screenshot URL is the run request's screenshot path.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.TestStepResult;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestStepResultAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test step result annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    Field[] declaredFields = clazz.getDeclaredFields();

    for (Field field : declaredFields) {
      TestStepResult testStepResult = field.getAnnotation(TestStepResult.class);
      if (testStepResult != null) {
        log.info("Setting test step result object to kibbutz nlp snippet {}", testStepResult);
        // A fresh step result is built for each annotated field, and the screenshot URL is the
        // only property set on it here.
        Object testStepResultInstance = new com.draralio.sdk.TestStepResult().setScreenshotUrl(
          stateService.getRunRequest().getScreenshotPath());
        FieldUtils.writeField(instance, field.getName(), testStepResultInstance, true);
      }
    }
  }
}
