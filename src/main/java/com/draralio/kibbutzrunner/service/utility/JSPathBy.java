/*
 * Locates elements by running a JavaScript expression in the browser and using what it returns.
 * Both lookups ignore the search context they are given and use the driver held by StateService's
 * singleton, so that driver must be available before any lookup.
 */
package com.draralio.kibbutzrunner.service.utility;

import com.draralio.kibbutzrunner.service.StateService;

import java.io.Serializable;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

public class JSPathBy extends By implements Serializable {
    private final String jsPath;

    public JSPathBy(String jsPath) {
        this.jsPath = jsPath;
    }

    @Override
    public List<WebElement> findElements(SearchContext context) {
        RemoteWebDriver driver = StateService.getInstance().getRemoteWebDriver();
        // Putting return in front of the expression makes the script hand its value back, which
        // may be one element, a list, or something else.
        Object result = driver.executeScript("return " + jsPath);
        if (result instanceof WebElement) {
            return List.of((WebElement) result);
        } else if (result instanceof List) {
            return (List<WebElement>) result;
        }
        // Any other result, including null or a string, gives an empty list rather than an error.
        return List.of();
    }

    @Override
    public WebElement findElement(SearchContext context) {
        RemoteWebDriver driver = StateService.getInstance().getRemoteWebDriver();
        Object result = driver.executeScript("return " + jsPath);
        if (result instanceof WebElement) {
            return (WebElement) result;
        } else if (result instanceof List && !((List<?>) result).isEmpty()) {
            return ((List<WebElement>) result).getFirst();
        }
        throw new NoSuchElementException(String.format("There is no element found with this js path %s", this.jsPath));
    }

    @Override
    public String toString() {
        return "By.jsPath: " + jsPath;
    }
}
