package com.draralio.kibbutzrunner.service;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;

public class FieldUtilsService {

  /**
   * Finds the field on the class or any superclass, whatever its access; null when none has it.
   */
  public static Field getField(Class<?> clazz, String fieldName) {
    return FieldUtils.getField(clazz, fieldName, true);
  }
}
