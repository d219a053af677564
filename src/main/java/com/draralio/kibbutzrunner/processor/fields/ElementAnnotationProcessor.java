/*
 * Builds an element object for each plugin parameter of type ELEMENT and injects it into the
 * add-on executor instance under the parameter's name. Each parameter's reference picks an entry
 * from the run request's element details map. That entry becomes a Selenium By through
 * ElementLocatorService and is wrapped in the UI identifier class from StateService. The driver
 * held in StateService is then copied into the element. Nothing is set when either the parameter
 * list or the map is null or empty.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;
import com.draralio.kibbutzrunner.request.ElementPropertiesRequest;
import com.draralio.kibbutzrunner.request.KibbutzPluginNlpParameterRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.ElementLocatorService;
import com.draralio.kibbutzrunner.service.StateService;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.openqa.selenium.By;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
public class ElementAnnotationProcessor {

  private final ElementLocatorService elementLocatorService;
  private final DriverAnnotationProcessor driverAnnotationProcessor;

  public void process() throws Exception {
    log.info("Initiating element annotation processor");
    StateService stateService = StateService.getInstance();
    RunRequest request = stateService.getRunRequest();
    Object instance = stateService.getAddonExecutorInstance();

    List<KibbutzPluginNlpParameterRequest> parameters = request.getPluginDetails().getParametersByType(KibbutzNLPParameterType.ELEMENT);
    if (parameters == null || parameters.isEmpty()) {
      log.info("Element parameters is empty");
      return;
    }
    Map<String, ElementPropertiesRequest> elementDetailsMap = request.getElementsDetailsMap();
    if (elementDetailsMap == null || elementDetailsMap.isEmpty()) {
      log.info("Element details map is empty");
      return;
    }
    for (KibbutzPluginNlpParameterRequest parameter : parameters) {
      log.info("Setting element for kibbutz plugin nlp step {}", parameter);
      // Every parameter reference needs an entry in the map; a missing key passes null on, and
      // reading its definition then throws, so later parameters are not processed.
      Object elementInstance = getElementInstance(elementDetailsMap.get(parameter.getReference()));
      FieldUtils.writeField(instance, parameter.getName(), elementInstance, true);
      // Each element object receives the driver StateService currently holds, which
      // DriverAnnotationProcessor.process records when a session is rejoined.
      driverAnnotationProcessor.setDriverToInstance(elementInstance);
    }
  }

  private Object getElementInstance(ElementPropertiesRequest properties) throws Exception {
    String definition = properties.getUiIdentifierDefinition();
    log.info("Element definition = {}", definition);
    By by = elementLocatorService.getBy(properties.getFindByType(), definition);
    log.info("Element by = {}", by);
    Class<?> uiIdentifierClass = StateService.getInstance().getUiIdentifierClass();
    // The UI identifier class must declare a constructor taking exactly (String, By), or
    // getDeclaredConstructor throws NoSuchMethodException.
    Constructor<?> constructor = uiIdentifierClass.getDeclaredConstructor(String.class, By.class);
    return constructor.newInstance(definition, by);
  }

}
