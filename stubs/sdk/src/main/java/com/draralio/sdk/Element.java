// Stand-in for the addon SDK: an element of the page, found by its locator on the rejoined driver.
package com.draralio.sdk;

import lombok.Getter;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

@Getter
public class Element {
  private final String definition;
  private final By by;
  private RemoteWebDriver driver;

  public Element(String definition, By by) {
    this.definition = definition;
    this.by = by;
  }

  public WebElement getElement() {
    return driver.findElement(by);
  }
}
