// Sample addon: a post-plan hook that succeeds when it is given the plan's run result and its
// JUnit report, for the channel named by its test data.
package com.example.addons;

import com.draralio.sdk.JunitReport;
import com.draralio.sdk.RunResult;
import com.draralio.sdk.TestData;

public class PlanReport {
  private TestData channel;
  @com.draralio.sdk.annotation.RunResult
  private RunResult runResult;
  @com.draralio.sdk.annotation.JunitReport
  private JunitReport junitReport;

  public String execute() {
    boolean reported = channel.getValue() != null && runResult.getId() != null
        && junitReport.getJunitReport().contains("<testsuite");
    return reported ? "SUCCESS" : "FAILED";
  }
}
