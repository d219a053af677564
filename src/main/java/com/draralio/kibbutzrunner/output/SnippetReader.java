/*
 * Pulls the success message, the error message and the buffered log text out of the addon executor
 * instance kept in StateService. Each is read from a field by reflection and then truncated.
 * Reflection exceptions are rethrown unchecked through @SneakyThrows.
 */
package com.draralio.kibbutzrunner.output;

import com.draralio.kibbutzrunner.service.FieldUtilsService;
import com.draralio.kibbutzrunner.service.StateService;

import java.lang.reflect.Field;

import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class SnippetReader {
  /**
   * abbreviate keeps at most this many characters and ends with "..." when it cuts. A
   * 620-character message becomes its first 497 characters plus the ellipsis, and a null message
   * stays null.
   */
  private static final int MESSAGE_MAX_SIZE = 500;
  private static final int LOG_MAX_SIZE = 65000;

  @SneakyThrows
  public String readSuccessMessage() {
    Object instance = StateService.getInstance().getAddonExecutorInstance();
    Field valueField = FieldUtilsService.getField(instance.getClass(), "successMessage");
    valueField.setAccessible(true);
    String message = (String) valueField.get(instance);
    return StringUtils.abbreviate(message, MESSAGE_MAX_SIZE);
  }

  @SneakyThrows
  public String readErrorMessage() {
    Object instance = StateService.getInstance().getAddonExecutorInstance();
    Field valueField = FieldUtilsService.getField(instance.getClass(), "errorMessage");
    valueField.setAccessible(true);
    String message = (String) valueField.get(instance);
    return StringUtils.abbreviate(message, MESSAGE_MAX_SIZE);
  }

  // Reads the buffered text of the addon's logger through reflection
  @SneakyThrows
  public String readLoggerMessage() {
    Object instance = StateService.getInstance().getAddonExecutorInstance();
    Field loggerField = FieldUtilsService.getField(instance.getClass(), "logger");
    loggerField.setAccessible(true);
    // The value field is looked up on the logger object's runtime class, and it must hold a
    // StringBuilder or the cast below fails.
    Field valueField = FieldUtilsService.getField(loggerField.get(instance).getClass(), "value");
    valueField.setAccessible(true);
    StringBuilder value = (StringBuilder)valueField.get(loggerField.get(instance));
    return StringUtils.abbreviate(value.toString(), LOG_MAX_SIZE);
  }
}
