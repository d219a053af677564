// Stand-in for the addon SDK: a named set of test data values.
package com.draralio.sdk;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.json.JSONObject;

@Getter
@RequiredArgsConstructor
public class TestDataSet {
  private final String name;
  private final JSONObject data;
}
