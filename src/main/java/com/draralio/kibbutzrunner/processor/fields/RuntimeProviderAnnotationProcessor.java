/*
 * Sets each field of the addon executor instance annotated with RunTimeDataProvider to a new
 * RuntimeDataProviderImpl, reading the executor class and instance from StateService.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.runtime.RuntimeDataProviderImpl;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.RunTimeDataProvider;

import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class RuntimeProviderAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating RunTimeDataProvider annotation processor");
    Class<?> clazz = StateService.getInstance().getAddonExecutorClass();
    Object instance = StateService.getInstance().getAddonExecutorInstance();
    try {
      Field[] declaredFields = clazz.getDeclaredFields();

      for (Field field : declaredFields) {
        RunTimeDataProvider fieldAnnotation = field.getAnnotation(RunTimeDataProvider.class);
        if (fieldAnnotation != null) {
          log.info("Setting RunTimeDataProvider object to kibbutz hook");
          // A separate provider is created for each annotated field rather than one being shared.
          Object runtimeDataProvider = new RuntimeDataProviderImpl();
          FieldUtils.writeField(instance, field.getName(), runtimeDataProvider, true);
        }
      }
    } catch (Exception e) {
      // Any reflection failure is logged and rethrown as a plain Exception that keeps the original
      // message and cause.
      log.error(e.getMessage(), e);
      throw new Exception(e.getMessage(), e);
    }
  }
}
