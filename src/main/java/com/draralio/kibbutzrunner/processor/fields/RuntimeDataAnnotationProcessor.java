/*
 * Puts a newly built object of the runtime data class held in StateService into each field of the
 * addon executor that carries the RunTimeData annotation.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.RunTimeData;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class RuntimeDataAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating runtime data annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    Field[] declaredFields = clazz.getDeclaredFields();

    for (Field field : declaredFields) {
      RunTimeData runTimeData = field.getAnnotation(RunTimeData.class);
      if (runTimeData != null) {
        log.info("Initializing runtime data for addon nlp step {}", runTimeData);
        // Each annotated field gets its own new instance, so two such fields never share one
        // object.
        Object runTimeDataInstance = getRunTimeDataInstance();
        FieldUtils.writeField(instance, field.getName(), runTimeDataInstance, true);
      }
    }
  }

  private Object getRunTimeDataInstance() throws Exception {
    Class<?> runTimeDataClass = StateService.getInstance().getRunTimeDataClass();
    // The runtime data class needs a no-argument constructor, and any construction failure
    // propagates out of process.
    return runTimeDataClass.getDeclaredConstructor().newInstance();
  }
}
