// Sample addon: an NLP step that checks that an element on the page shows the test data's value,
// and keeps the text it read as a runtime variable for later steps.
package com.example.addons;

import com.draralio.sdk.Element;
import com.draralio.sdk.Logger;
import com.draralio.sdk.RunMetaData;
import com.draralio.sdk.RunTimeData;
import com.draralio.sdk.TestData;

import org.openqa.selenium.remote.RemoteWebDriver;

public class VerifyElementText {
  private RemoteWebDriver driver;
  private RunMetaData runMetaData;
  private final Logger logger = new Logger();
  private String successMessage;
  private String errorMessage;
  private TestData testData;
  private Element element;
  @com.draralio.sdk.annotation.RunTimeData
  private RunTimeData elementText;

  public String execute() {
    logger.info("Run " + runMetaData.getRunId() + " on page \"" + driver.getTitle() + "\"");
    String text = element.getElement().getText();
    logger.info("Element " + element.getDefinition() + " shows \"" + text + "\"");
    elementText.setName("elementText");
    elementText.setValue(text);
    if (!text.equals(testData.getValue())) {
      errorMessage = "Expected \"" + testData.getValue() + "\" but the element shows \"" + text + "\"";
      return "FAILED";
    }
    successMessage = "The element shows \"" + text + "\"";
    return "SUCCESS";
  }
}
