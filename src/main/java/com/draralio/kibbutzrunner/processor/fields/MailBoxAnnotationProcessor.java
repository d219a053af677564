/*
 * Scans the fields declared directly on the add-on executor class from StateService and writes a
 * new runner Mailbox entity into each one carrying the SDK Mailbox annotation. The annotation and
 * the entity share a simple name, so the entity is written with its full name. Inherited fields
 * are not scanned.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.Mailbox;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class MailBoxAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating Mailbox annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      Mailbox mailbox = field.getAnnotation(Mailbox.class);
      if (mailbox != null) {
        log.info("Setting mailbox object to kibbutz nlp snippet {}", mailbox);
        FieldUtils.writeField(instance, field.getName(), new com.draralio.kibbutzrunner.entity.Mailbox(), true);
      }
    }
  }

}
