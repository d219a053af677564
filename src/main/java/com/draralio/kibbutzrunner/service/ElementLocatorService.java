/*
 * Turns a FindByType and a value into a Selenium or Appium locator, keyed on the type's numeric
 * id. Ids 1 to 13 each map to one locator kind, and any other id throws.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.kibbutzrunner.enums.FindByType;
import com.draralio.kibbutzrunner.service.utility.JSPathBy;

import io.appium.java_client.AppiumBy;

import org.openqa.selenium.By;
import org.springframework.stereotype.Service;

@Service
public class ElementLocatorService {
    public By getBy(FindByType findByType, String byValue) {
        switch (findByType.getId()) {
            case 1:
                return By.id(byValue);
            case 2:
                return By.name(byValue);
            case 3:
                return By.className(byValue);
            case 4:
                return By.cssSelector(byValue);
            case 5:
                return By.tagName(byValue);
            case 6:
                return By.xpath(byValue);
            case 7:
                return new AppiumBy.ByAccessibilityId(byValue);
            case 8:
                return By.linkText(byValue);
            case 9:
                return By.partialLinkText(byValue);
            case 10:
                return AppiumBy.iOSNsPredicateString(byValue);
            case 11:
                return AppiumBy.iOSClassChain(byValue);
            case 12:
                return new JSPathBy(byValue);
            // The value is placed between single quotes without escaping, so it must not contain a
            // single quote itself.
            case 13:
                // Android resource id, matched through XPath
                return By.xpath("//*[@resource-id='" + byValue + "']");
            default:
                // An id outside 1 to 13 raises an unchecked RuntimeException rather than returning
                // a null locator.
                throw new RuntimeException("Unknown find by type");
        }
    }
}
