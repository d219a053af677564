// Stand-in for the addon SDK: a runtime variable that an addon sets for later steps.
package com.draralio.sdk;

import lombok.Data;

@Data
public class RunTimeData {
  private String name;
  private String value;
}
