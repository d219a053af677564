/*
 * Binds each TEST_DATA_PROFILE parameter of the plugin step to the addon executor field that has
 * the parameter's name. The parameter's reference selects a profile from the request's profile
 * map. Every data set in that profile becomes an instance of the test data set class, and the
 * resulting list is passed to the test data profile class, with both classes taken from
 * StateService.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;
import com.draralio.kibbutzrunner.request.KibbutzPluginNlpParameterRequest;
import com.draralio.kibbutzrunner.request.KibbutzTestDataProfileRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.request.TestDataSetRequest;
import com.draralio.kibbutzrunner.service.StateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestDataProfileAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test data profile annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = StateService.getInstance().getAddonExecutorInstance();
    List<KibbutzPluginNlpParameterRequest> parameters = request.getPluginDetails().getParametersByType(KibbutzNLPParameterType.TEST_DATA_PROFILE);
    // Returns before reading the profile map when the step has no profile parameters, and returns
    // likewise when the map is null or empty.
    if (parameters == null || parameters.isEmpty()) {
      log.info("Test data profile parameters is empty");
      return;
    }
    Map<String, KibbutzTestDataProfileRequest> testDataProfileMap = request.getTestDataProfile();
    if (testDataProfileMap == null || testDataProfileMap.isEmpty()) {
      log.info("Test data profile details map is empty");
      return;
    }
    for (KibbutzPluginNlpParameterRequest parameter : parameters) {
      log.info("Setting test data profile for kibbutz plugin nlp step {}", parameter);
      KibbutzTestDataProfileRequest properties = testDataProfileMap.get(parameter.getReference());
      Object testDataProfileInstance = getTestDataInstance(properties.getTestDataSets());
      FieldUtils.writeField(instance, parameter.getName(), testDataProfileInstance, true);
    }
  }

  private Object getTestDataInstance(List<TestDataSetRequest> testDataSets) throws Exception {
    StateService stateService = StateService.getInstance();
    Class<?> testDataSetClass = stateService.getTestDataSetClass();
    Class<?> testDataProfileClass = stateService.getTestDataProfileClass();
    List<Object> testDataSetInstanceList = new ArrayList<>();
    // The built list keeps the order of the profile's data sets, so a profile with sets named 'a'
    // and 'b' yields a two-element list [a, b].
    for (TestDataSetRequest set : testDataSets) {
      Object instance = testDataSetClass.getDeclaredConstructor(String.class, JSONObject.class).newInstance(set.getName(), set.getData());
      testDataSetInstanceList.add(instance);
    }
    // The profile class must have a constructor taking List, and a profile with no sets is built
    // around an empty list.
    return testDataProfileClass.getDeclaredConstructor(List.class).newInstance(testDataSetInstanceList);
  }
}
