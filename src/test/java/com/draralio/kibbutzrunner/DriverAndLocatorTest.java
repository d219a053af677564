/*
 * Checks three things. A driver rebuilt from the shared Browser helper's session details joins
 * that same session, for both a Chrome type and an Android type. ElementLocatorService maps every
 * FindByType to the expected By. JSPathBy finds an element by running script on the live page.
 * Each live test opens its page through Browser first and then acts on the rebuilt driver or on
 * Browser.driver.
 */
package com.draralio.kibbutzrunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.draralio.kibbutzrunner.enums.FindByType;
import com.draralio.kibbutzrunner.request.DriverSessionRequest;
import com.draralio.kibbutzrunner.service.DriverSessionRejoinService;
import com.draralio.kibbutzrunner.service.ElementLocatorService;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.kibbutzrunner.service.utility.JSPathBy;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.appium.java_client.android.AndroidDriver;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.remote.RemoteExecuteMethod;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Rejoining the agent's browser session, and the element locators.
 */
class DriverAndLocatorTest extends RunnerTest {

  /**
   * Jackson converts the session details into a DriverSessionRequest, so their keys have to match
   * the request's property names. The rejoin service comes from RunnerTest's Spring context, which
   * is started on the first call and then reused.
   */
  private static RemoteWebDriver rejoin(String type) {
    DriverSessionRequest request = new ObjectMapper().convertValue(Browser.session(type), DriverSessionRequest.class);
    return context().getBean(DriverSessionRejoinService.class).createDriverFromSession(request);
  }

  @Test
  void webSessionIsRejoinedWithItsBrowsersCommands() {
    Browser.open("<title>Rejoined</title>");
    RemoteWebDriver driver = rejoin("CHROME");

    // An equal session id shows that the new driver was attached to the running session, not
    // started as a fresh one.
    assertThat(driver.getSessionId()).isEqualTo(Browser.driver.getSessionId());
    assertThat(driver.getTitle()).isEqualTo("Rejoined");
    // executeCdpCommand is a Chromium command, not a W3C one. An answer whose text holds
    // "product=" proves the rejoined driver was given the browser's own commands.
    Object version = new RemoteExecuteMethod(driver).execute("executeCdpCommand",
      Map.of("cmd", "Browser.getVersion", "params", Map.of()));
    assertThat(version).asString().contains("product=");
  }

  @Test
  void androidSessionIsRejoinedThroughAppium() {
    Browser.open("<p id=label>On Android</p>");
    RemoteWebDriver driver = rejoin("ANDROID");

    // With the ANDROID type the result is an Appium AndroidDriver. Reading the label checks that
    // this driver still reaches the page opened above.
    assertThat(driver).isInstanceOf(AndroidDriver.class);
    assertThat(driver.findElement(By.id("label")).getText()).isEqualTo("On Android");
  }

  /**
   * Each row pairs a FindByType name with the toString of the By it should build for the value
   * "v". ANDROID_RESOURCE_ID is the only row whose value is rewritten, into an XPath on the
   * resource-id attribute.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "ID|By.id: v", "NAME|By.name: v", "CLASS_NAME|By.className: v", "CSS_SELECTOR|By.cssSelector: v",
    "TAG_NAME|By.tagName: v", "XPATH|By.xpath: v", "ACCESSIBILITY_ID|AppiumBy.accessibilityId: v",
    "LINK_TEXT|By.linkText: v", "PARTIAL_LINK_TEXT|By.partialLinkText: v",
    "IOS_NS_PREDICATE_STRING|AppiumBy.iOSNsPredicate: v", "IOS_CLASS_CHAIN|AppiumBy.iOSClassChain: v",
    "JS_PATH|By.jsPath: v", "ANDROID_RESOURCE_ID|By.xpath: //*[@resource-id='v']"})
  void eachFindByTypeBuildsItsLocator(FindByType type, String locator) {
    assertThat(new ElementLocatorService().getBy(type, "v")).hasToString(locator);
  }

  @Test
  void jsPathFindsItsElementOnTheRealPageOrRaises() {
    Browser.open("<p id=note>Found by script</p>");
    StateService.getInstance().setRemoteWebDriver(Browser.driver);

    assertThat(new JSPathBy("document.getElementById('note')").findElement(Browser.driver).getText())
      .isEqualTo("Found by script");
    // The page has no h1, so the script yields an empty NodeList, and JSPathBy turns that into
    // NoSuchElementException.
    assertThatThrownBy(() -> new JSPathBy("document.querySelectorAll('h1')").findElement(Browser.driver))
      .isInstanceOf(NoSuchElementException.class);
  }
}
