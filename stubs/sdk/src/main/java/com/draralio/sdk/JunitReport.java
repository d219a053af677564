// Stand-in for the addon SDK: the JUnit XML report of a test plan run.
package com.draralio.sdk;

import lombok.Data;

@Data
public class JunitReport {
  private String junitReport;
}
