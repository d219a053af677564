/*
 * Scans the fields declared directly on the add-on executor class from StateService and stores a
 * new OCREntity in each field annotated with OCR, giving every annotated field its own instance.
 * Fields inherited from superclasses are not examined, so an annotation there has no effect.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.entity.OCREntity;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.OCR;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class OCRAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating OCR annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      OCR ocr = field.getAnnotation(OCR.class);
      if (ocr != null) {
        log.info("Setting ocr object to kibbutz nlp snippet");
        FieldUtils.writeField(instance, field.getName(), new OCREntity(), true);
      }
    }
  }

}
