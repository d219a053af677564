/*
 * Writes test data into the add-on executor instance for each hook data entry in the run request,
 * in list order. Each entry's string value goes to the single Object-parameter constructor of the
 * test data class from StateService. The result is stored in the field named by the entry's
 * parameter.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.request.hook.TestPlanHookDataRequest;
import com.draralio.kibbutzrunner.service.StateService;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class HookTestDataAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test-data post plan hook annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest runRequest = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();
    // There is no emptiness check here; an empty list simply writes nothing.
    for (TestPlanHookDataRequest dataEntity : runRequest.getTestPlanHookDataRequest()) {
      log.info("Setting test data for Kibbutz plugin nlp step - {}", dataEntity);
      Object testDataInstance = getTestDataInstance(dataEntity.getValue());
      FieldUtils.writeField(instance, dataEntity.getParameter().getName(), testDataInstance, true);
    }
  }

  private Object getTestDataInstance(String testDataValue) throws Exception {
    Class<?> testDataClass = StateService.getInstance().getTestDataClass();
    return testDataClass.getDeclaredConstructor(Object.class).newInstance(testDataValue);
  }
}
