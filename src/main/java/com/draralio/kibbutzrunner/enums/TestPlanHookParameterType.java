/*
 * Types a test plan hook parameter can take; only test data exists.
 */
package com.draralio.kibbutzrunner.enums;

public enum TestPlanHookParameterType {
  TEST_DATA
}
