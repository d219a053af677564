/*
 * Persists run outputs as entries of one JSON string map, stored at the output file path of the
 * current run request held by StateService. Every public method picks a fixed key from Output,
 * turns its argument into a string and passes it to writeToFile. That method reads the existing
 * map, replaces that key and rewrites the whole file. An IOException is logged and swallowed, so
 * callers never learn that a write failed. The run request must already be set in StateService
 * before the first call.
 */
package com.draralio.kibbutzrunner.output;

import com.draralio.kibbutzrunner.constants.ErrorCodes;
import com.draralio.kibbutzrunner.constants.Output;
import com.draralio.kibbutzrunner.enums.HookResult;
import com.draralio.kibbutzrunner.enums.NlpSnippetResult;
import com.draralio.kibbutzrunner.service.ObjectMapperService;
import com.draralio.kibbutzrunner.service.StateService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ResultOutputWriter {

  /**
   * Built with new rather than injected, so this writer uses its own instance and not a Spring
   * bean.
   */
  private final ObjectMapperService objectMapperService = new ObjectMapperService();

  /**
   * The three writeResultToFile overloads share the RESULT key, so whichever one runs last decides
   * the stored result.
   */
  public void writeResultToFile(NlpSnippetResult result) {
    try {
      writeToFile(Output.RESULT, result.toString());
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeResultToFile(HookResult hookResult) {
    try {
      writeToFile(Output.RESULT, hookResult.toString());
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeResultToFile(String output) {
    try {
      writeToFile(Output.RESULT, output);
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeLogsToFile(String logs) {
    try {
      writeToFile(Output.LOGS, logs);
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeErrorMessageToFile(String errorMessage) {
    try {
      writeToFile(Output.ERROR, errorMessage);
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeSuccessMessageToFile(String successMessage) {
    try {
      writeToFile(Output.SUCCESS, successMessage);
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  /**
   * Stores name() of the constant rather than toString(), so the value is exactly the enum
   * identifier.
   */
  public void writeErrorCodeToFile(ErrorCodes errorCode) {
    try {
      writeToFile(Output.ERROR_CODE, errorCode.name());
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  public void writeIntegrationIdToFile(String integrationId) {
    try {
      writeToFile(Output.INTEGRATION_ID, integrationId);
    } catch (IOException e) {
      log.error("Failed to write output to file {}", e.getMessage(), e);
    }
  }

  // Merges the key/value pair into the JSON map stored at the run's output file path
  private void writeToFile(String key, String value) throws IOException {
    String filePath = StateService.getInstance().getRunRequest().getOutputFilePath();
    File file = new File(filePath);
    Map<String, String> data;
    // Reading the file first keeps the keys written by earlier calls; without it, each write would
    // leave only its own entry.
    if (file.exists()) {
      data = objectMapperService.readJsonValue(file);
    } else {
      data = new HashMap<>();
      // getParentFile returns null for a bare name such as out.json, which then resolves against
      // the working directory.
      File parent = file.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      file.createNewFile();
    }
    // put replaces an existing value. Writing ERROR twice keeps only the second message.
    data.put(key, value);
    objectMapperService.writeValue(file, data);
  }
}
