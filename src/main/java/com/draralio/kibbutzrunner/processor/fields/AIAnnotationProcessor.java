/*
 * Scans the fields declared directly on the add-on executor class held in StateService and stores
 * a fresh AIEntity in each field carrying the AI annotation on the executor instance. Fields
 * inherited from superclasses are not scanned, so an annotation there has no effect.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.entity.AIEntity;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.AI;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class AIAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating AI annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      AI ai = field.getAnnotation(AI.class);
      if (ai != null) {
        log.info("Setting AI object to kibbutz nlp snippet");
        FieldUtils.writeField(instance, field.getName(), new AIEntity(), true);
      }
    }
  }

}
