// Stand-in for the addon SDK: the test case result that the addon is given.
package com.draralio.sdk;

import lombok.Data;

@Data
public class TestCaseResult {
  private Long id;
}
