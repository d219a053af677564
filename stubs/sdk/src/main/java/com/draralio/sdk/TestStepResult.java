// Stand-in for the addon SDK: the result of the current step.
package com.draralio.sdk;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestStepResult {
  private String screenshotUrl;
}
