// Stand-in for the addon SDK: the suite result that the addon is given.
package com.draralio.sdk;

import lombok.Data;

@Data
public class SuiteResult {
  private Long id;
}
