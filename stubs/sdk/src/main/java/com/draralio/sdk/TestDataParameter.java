// Stand-in for the addon SDK: one argument of a test data function.
package com.draralio.sdk;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class TestDataParameter {
  private final Object value;
}
