/*
 * Scans the fields declared directly on the add-on executor class from StateService and writes a
 * new EmailSender into each one annotated with Email, so every annotated field gets its own sender
 * object. Inherited fields are not examined, and fields without the annotation are left untouched.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.entity.EmailSender;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.Email;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class EmailSenderAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating Email annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      Email emailAnnotation = field.getAnnotation(Email.class);
      if (emailAnnotation != null) {
        log.info("Setting email instance to snippet {}", emailAnnotation);
        FieldUtils.writeField(instance, field.getName(), new EmailSender(), true);
      }
    }
  }

}
