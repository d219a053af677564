/*
 * Binds each TEST_DATA_SET parameter of the plugin step to the addon executor field that has the
 * parameter's name. The parameter's reference selects an entry from the request's test data set
 * map. That entry's name and JSON params construct one instance of the test data set class held by
 * StateService.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;
import com.draralio.kibbutzrunner.request.KibbutzPluginNlpParameterRequest;
import com.draralio.kibbutzrunner.request.KibbutzTestDataSetRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;

import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestDataSetAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test data set annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();
    List<KibbutzPluginNlpParameterRequest> parameters = request.getPluginDetails().getParametersByType(KibbutzNLPParameterType.TEST_DATA_SET);
    // When there are no parameters or no map entries, no field is written.
    if (parameters == null || parameters.isEmpty()) {
      log.info("Test data set parameters is empty");
      return;
    }
    Map<String, KibbutzTestDataSetRequest> testDataSetMap = request.getTestDataSet();
    if (testDataSetMap == null || testDataSetMap.isEmpty()) {
      log.info("Test data set details map is empty");
      return;
    }
    for (KibbutzPluginNlpParameterRequest parameter : parameters) {
      log.info("Setting test data set for kibbutz plugin nlp step {}", parameter);
      // Each parameter builds its own instance, so two parameters pointing at the same reference
      // still get distinct objects.
      KibbutzTestDataSetRequest properties = testDataSetMap.get(parameter.getReference());
      Object testDataSetInstance = getTestDataInstance(properties.getName(), properties.getParams());
      FieldUtils.writeField(instance, parameter.getName(), testDataSetInstance, true);
    }
  }

  private Object getTestDataInstance(String name, JSONObject params) throws Exception {
    StateService stateService = StateService.getInstance();
    Class<?> testDataSetClass = stateService.getTestDataSetClass();
    // The set class must declare a (String, JSONObject) constructor, the same one the profile
    // processor uses for each set in a profile.
    return testDataSetClass.getDeclaredConstructor(String.class, JSONObject.class).newInstance(name, params);
  }
}
