package com.draralio.kibbutzrunner.constants;

/**
 * Error codes written to the output file by name.
 */
public enum ErrorCodes {
  ELEMENT_TIMEOUT,
  UNREACHABLE_BROWSER,
  ASSERT_ERROR,
  NO_SUCH_SESSION_EXCEPTION,
  WEBDRIVER_EXCEPTION,
  TEST_ENGINE_EXCEPTION
}
