/*
 * Writes each test data function argument of the run request into the addon executor field named
 * by the argument's key. The argument's string value is wrapped in the test data parameter class
 * held by StateService.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor(onConstructor_ = {@Autowired, @Lazy})
public class TestDataParameterAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test data parameter annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();
    Map<String, String> arguments = request.getTestDataFunctionArguments();
    // An empty argument map writes no field; an entry with key 'count' and value '5' sets field
    // 'count' to a parameter object built from '5'.
    for (Map.Entry<String, String> argumentEntry : arguments.entrySet()) {
      log.info("Setting test data function for kibbutz plugin nlp step {}", argumentEntry);
      Object testDataParameterInstance = getTestDataFunctionInstance(argumentEntry.getValue());
      FieldUtils.writeField(instance, argumentEntry.getKey(), testDataParameterInstance, true);
    }
  }

  private Object getTestDataFunctionInstance(String argumentValue) throws Exception {
    Class<?> testDataParameterClass = StateService.getInstance().getTestDataParameterClass();
    // The parameter class must declare a constructor taking Object, and the string value is passed
    // to it.
    return testDataParameterClass.getDeclaredConstructor(Object.class).newInstance(argumentValue);
  }

}
