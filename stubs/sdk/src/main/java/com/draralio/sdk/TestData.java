// Stand-in for the addon SDK: one test data value.
package com.draralio.sdk;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class TestData {
  private final Object value;
}
