// Sample addon: a test data function that builds an email address from its two arguments.
package com.example.addons;

import com.draralio.sdk.Logger;
import com.draralio.sdk.TestData;
import com.draralio.sdk.TestDataParameter;

public class EmailAddress {
  private final Logger logger = new Logger();
  private TestDataParameter name;
  private TestDataParameter domain;

  public TestData generate() {
    String address = name.getValue() + "@" + domain.getValue();
    logger.info("Generated " + address);
    return new TestData(address);
  }
}
