// Stand-in for the addon SDK: where a runtime variable is looked up.
package com.draralio.sdk;

public enum ExecutionHierarchy {
  CURRENT_RUN
}
