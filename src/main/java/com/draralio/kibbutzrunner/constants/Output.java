/*
 * Holds fixed string key names as interface constants for use as output field names.
 */
package com.draralio.kibbutzrunner.constants;

public interface Output {

  String RESULT = "result";
  String LOGS = "logs";
  String ERROR = "error";
  String SUCCESS = "success";
  String ERROR_CODE = "errorCode";
  String INTEGRATION_ID = "integrationId";

}
