/*
 * Injects environment data objects into the add-on executor instance for each plugin parameter of
 * type ENVIRONMENT_DATA. Each parameter's reference selects an entry from the run request's
 * environment data map. That entry's variable list is passed to the constructor of the environment
 * data class held in StateService, and the result is written to the field named after the
 * parameter. Nothing is written when the parameter list or the map is null or empty.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;
import com.draralio.kibbutzrunner.request.KibbutzEnvironmentDataRequest;
import com.draralio.kibbutzrunner.request.KibbutzPluginNlpParameterRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.request.VariableEntityRequest;
import com.draralio.kibbutzrunner.service.StateService;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class EnvironmentAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating environment annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();

    List<KibbutzPluginNlpParameterRequest> parameters = request.getPluginDetails().getParametersByType(KibbutzNLPParameterType.ENVIRONMENT_DATA);
    if (parameters == null || parameters.isEmpty()) {
      log.info("Environment parameters is empty");
      return;
    }
    Map<String, KibbutzEnvironmentDataRequest> environmentData = request.getEnvironmentData();
    if (environmentData == null || environmentData.isEmpty()) {
      log.info("Environment details map is empty");
      return;
    }
    for (KibbutzPluginNlpParameterRequest parameter : parameters) {
      log.info("Setting environment for kibbutz plugin nlp step {}", parameter);
      // A reference absent from the map gives null here, and reading its variables then throws,
      // which stops the remaining parameters.
      KibbutzEnvironmentDataRequest properties = environmentData.get(parameter.getReference());
      Object environmentInstance = getEnvironmentInstance(properties.getVariables());
      FieldUtils.writeField(instance, parameter.getName(), environmentInstance, true);
    }
  }

  private Object getEnvironmentInstance(List<VariableEntityRequest> variables) throws Exception {
    Class<?> environmentDataClass = StateService.getInstance().getEnvironmentDataClass();
    // The environment data class must declare a constructor taking a single List.
    Constructor<?> constructor = environmentDataClass.getDeclaredConstructor(List.class);
    return constructor.newInstance(variables);
  }

}
