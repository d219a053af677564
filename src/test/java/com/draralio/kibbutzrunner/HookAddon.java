package com.draralio.kibbutzrunner;

import com.draralio.sdk.JunitReport;
import com.draralio.sdk.TestData;
import com.draralio.sdk.runners.CICDCredentials;

/**
 * A post-plan hook addon for the tests: answers its test data's value as the hook result, or
 * throws when it is "fail".
 */
public class HookAddon {
  TestData outcome;

  public String execute() {
    if ("fail".equals(outcome.getValue())) {
      throw new IllegalStateException("Hook could not report");
    }
    return outcome.getValue().toString();
  }

  /** A hook that is also given the CI/CD credentials and the JUnit report. */
  public static class WithReports {
    @com.draralio.sdk.annotation.CICDCredentials
    CICDCredentials credentials;
    @com.draralio.sdk.annotation.JunitReport
    JunitReport junitReport;

    public String execute() {
      return "SUCCESS";
    }
  }
}
