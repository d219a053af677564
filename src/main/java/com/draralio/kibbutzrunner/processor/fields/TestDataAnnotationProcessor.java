/*
 * Binds each TEST_DATA parameter of the plugin step to a field of the addon executor. The
 * parameter's reference is looked up in the request's test data map, and the stored value is
 * wrapped in the test data class from StateService. The target field is chosen by the parameter's
 * name, not by an annotation.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;
import com.draralio.kibbutzrunner.request.KibbutzPluginNlpParameterRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.request.TestDataPropertiesRequest;
import com.draralio.kibbutzrunner.service.StateService;

import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestDataAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test data annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();
    List<KibbutzPluginNlpParameterRequest> parameters = request.getPluginDetails().getParametersByType(KibbutzNLPParameterType.TEST_DATA);
    // If either the parameter list or the map is absent or empty, processing ends early and no
    // field is touched.
    if (parameters == null || parameters.isEmpty()) {
      log.info("Test data parameters is empty");
      return;
    }
    Map<String, TestDataPropertiesRequest> testDataMap = request.getTestDataMap();
    if (testDataMap == null || testDataMap.isEmpty()) {
      log.info("Test data details map is empty");
      return;
    }
    for (KibbutzPluginNlpParameterRequest parameter : parameters) {
      log.info("Setting test data for kibbutz plugin nlp step {}", parameter);
      // The map is keyed by reference: a parameter named 'user' with reference 'r1' reads entry
      // 'r1' and writes field 'user'.
      TestDataPropertiesRequest properties = testDataMap.get(parameter.getReference());
      Object testDataInstance = getTestDataInstance(properties.getTestDataValue());
      FieldUtils.writeField(instance, parameter.getName(), testDataInstance, true);
    }
  }

  private Object getTestDataInstance(String testDataValue) throws Exception {
    Class<?> testDataClass = StateService.getInstance().getTestDataClass();
    return testDataClass.getDeclaredConstructor(Object.class).newInstance(testDataValue);
  }
}
