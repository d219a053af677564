// Stand-in for the addon SDK: reads runtime variables stored by earlier steps.
package com.draralio.sdk;

public interface RuntimeDataProvider {
  String getRuntimeData(String name) throws Exception;

  String getRuntimeData(String name, ExecutionHierarchy hierarchy) throws Exception;
}
