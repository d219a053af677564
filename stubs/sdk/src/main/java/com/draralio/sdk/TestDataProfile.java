// Stand-in for the addon SDK: a test data profile, the list of its sets.
package com.draralio.sdk;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TestDataProfile {
  private final List<TestDataSet> testDataSets;
}
