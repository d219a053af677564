// Stand-in for the addon SDK: a test plan's run result, with the result it is a re-run of.
package com.draralio.sdk;

import lombok.Data;

@Data
public class RunResult {
  private Long id;
  private Long reRunParentId;
  private RunResult reRunParentResult;
}
