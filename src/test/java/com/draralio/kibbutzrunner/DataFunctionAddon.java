package com.draralio.kibbutzrunner;

import com.draralio.sdk.Logger;
import com.draralio.sdk.TestData;
import com.draralio.sdk.TestDataParameter;

/**
 * A test data function addon for the tests: joins its two arguments, or throws when the first is
 * "fail".
 */
public class DataFunctionAddon {
  final Logger logger = new Logger();
  TestDataParameter first;
  TestDataParameter second;

  public TestData generate() {
    logger.info("Joining " + first.getValue() + " and " + second.getValue());
    if ("fail".equals(first.getValue())) {
      throw new IllegalStateException("Cannot join " + second.getValue());
    }
    return new TestData(first.getValue() + "-" + second.getValue());
  }
}
