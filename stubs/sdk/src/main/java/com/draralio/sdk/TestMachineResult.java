// Stand-in for the addon SDK: the test machine result that the addon is given.
package com.draralio.sdk;

import lombok.Data;

@Data
public class TestMachineResult {
  private Long id;
}
