/*
 * Each test sets the static step of a test addon and builds a run request for one class type with
 * RunnerTest's request and map helpers. It then runs the request and checks the output map the
 * runner wrote, and sometimes the addon instance it built. NLP runs use the shared Browser page,
 * test data function runs pass arguments, and hook runs pass hook data.
 */
package com.draralio.kibbutzrunner;

import static org.assertj.core.api.Assertions.assertThat;

import com.draralio.sdk.TestDataSet;
import com.draralio.sdk.TriggeredType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * One run of each class type, and the outcome rules of each runner.
 */
class ClassTypesTest extends RunnerTest {

  /**
   * Builds one pluginDetails parameter: name is the addon field to fill, and reference is the key
   * of its entry in the matching data map of the request.
   */
  private static Map<String, Object> parameter(String name, String reference, String type) {
    return map("name", name, "reference", reference, "type", type);
  }

  @Test
  void nlpStepSucceedsWithItsFieldsFilledOnTheRejoinedBrowser() throws Exception {
    Browser.open("<title>Shop</title><p id=price>42 EUR</p>");
    // The step reads the element found by ID price, so success becomes the paragraph's text, then
    // " is ", then the test data value: 42 EUR is 42 EUR.
    NlpAddon.step = addon -> {
      addon.logger.info("Page " + addon.driver.getTitle());
      addon.successMessage = addon.element.getElement().getText() + " is " + addon.testData.getValue();
      return "SUCCESS";
    };
    // Each parameter type is paired with its own request map keyed by its reference:
    // elementsDetailsMap, testDataMap, environmentData, testDataProfile and testDataSet. afterType
    // NONE keeps the runner from fetching results from the cloud API.
    Map<String, String> output = run(request("NLP", NlpAddon.class,
      "pluginDetails", map("fullyQualifiedName", NlpAddon.class.getName(), "afterType", "NONE", "parameters", List.of(
        parameter("element", "price", "ELEMENT"), parameter("testData", "expected", "TEST_DATA"),
        parameter("environment", "staging", "ENVIRONMENT_DATA"), parameter("profile", "users", "TEST_DATA_PROFILE"),
        parameter("dataSet", "admin", "TEST_DATA_SET"))),
      "driverSessionDetails", Browser.session("WEB"),
      "elementsDetailsMap", Map.of("price", map("uiIdentifierDefinition", "price", "findByType", "ID")),
      "testDataMap", Map.of("expected", map("testDataValue", "42 EUR")),
      "environmentData", Map.of("staging", map("variables", List.of(map("name", "host", "value", "shop.example")))),
      "testDataProfile", Map.of("users", map("testDataSets", List.of(
        map("name", "ada", "data", map("role", "admin")), map("name", "bob", "data", map("role", "guest"))))),
      "testDataSet", Map.of("admin", map("name", "ada", "params", map("role", "admin"))),
      "runMetaDataRequest", map("isAdHocRun", false, "triggerType", "API", "runId", 7)));

    // The logs entry holds each addon logger line as level, a space, the message and a newline.
    assertThat(output).containsEntry("result", "SUCCESS").containsEntry("success", "42 EUR is 42 EUR")
      .containsEntry("logs", "INFO Page Shop\n");
    // The addon instance's fields show how each request map was converted into SDK objects.
    NlpAddon addon = addon();
    assertThat(addon.environment.getValue("host")).isEqualTo("shop.example");
    assertThat(addon.profile.getTestDataSets()).extracting(TestDataSet::getName).containsExactly("ada", "bob");
    assertThat(addon.profile.getTestDataSets().get(1).getData().getString("role")).isEqualTo("guest");
    assertThat(addon.dataSet.getData().getString("role")).isEqualTo("admin");
    // The string API in the request arrives as the TriggeredType enum, and runId 7 arrives as a
    // long.
    assertThat(addon.runMetaData.getTriggerType()).isEqualTo(TriggeredType.API);
    assertThat(addon.runMetaData.getRunId()).isEqualTo(7L);
  }

  /**
   * Each row gives the step action, isConditionalStep, the expected result, errorCode and error
   * text. A reported FAILED turns into CONDITION_FAILED only when the step is conditional, and a
   * blank conditional acts like false. A thrown IllegalStateException gives TEST_ENGINE_EXCEPTION.
   * An IllegalArgumentException gives CONDITION_FAILED with ASSERT_ERROR even on a non-conditional
   * step. A missing element gives WEBDRIVER_EXCEPTION.
   */
  @ParameterizedTest
  @CsvSource({
    "fail, false, FAILED, , The price is wrong",
    "fail, true, CONDITION_FAILED, , The price is wrong",
    "fail, , FAILED, , The price is wrong",
    "throw, false, FAILED, TEST_ENGINE_EXCEPTION, The addon broke",
    "illegal, false, CONDITION_FAILED, ASSERT_ERROR, The price must be positive",
    "missing, false, FAILED, WEBDRIVER_EXCEPTION, no such element"})
  void nlpOutcomeRules(String action, Boolean conditional, String result, String errorCode, String error) throws IOException {
    Browser.open("<p id=price>42 EUR</p>");
    NlpAddon.step = addon -> switch (action) {
      case "fail" -> {
        addon.errorMessage = "The price is wrong";
        yield "FAILED";
      }
      case "throw" -> throw new IllegalStateException("The addon broke");
      case "illegal" -> throw new IllegalArgumentException("The price must be positive");
      // Only this branch reads the element, and it fails because the page has no element with id
      // total.
      default -> addon.element.getElement().getText();
    };
    Map<String, String> output = run(request("NLP", NlpAddon.class, "isConditionalStep", conditional,
      "pluginDetails", map("fullyQualifiedName", NlpAddon.class.getName(), "parameters", List.of(parameter("element", "total", "ELEMENT"))),
      "driverSessionDetails", Browser.session("WEB"),
      "elementsDetailsMap", Map.of("total", map("uiIdentifierDefinition", "total", "findByType", "ID"))));

    assertThat(output).containsEntry("result", result);
    // Blank CSV cells arrive as null, so the rows that report failure themselves expect no
    // errorCode value.
    assertThat(output.get("errorCode")).isEqualTo(errorCode);
    assertThat(output.get("error")).contains(error);
  }

  @Test
  void testDataFunctionWritesItsGeneratedValueOrItsError() throws IOException {
    // DataFunctionAddon joins its two arguments with a hyphen, and that joined text becomes the
    // result entry.
    Map<String, String> output = run(request("TEST_DATA_FUNCTION", DataFunctionAddon.class,
      "testDataFunctionArguments", map("first", "ada", "second", "lovelace")));
    assertThat(output).containsEntry("result", "ada-lovelace").containsEntry("logs", "INFO Joining ada and lovelace\n");

    output = run(request("TEST_DATA_FUNCTION", DataFunctionAddon.class,
      "testDataFunctionArguments", map("first", "fail", "second", "lovelace")));
    // A first argument of fail makes the function throw. No result is written, but the log line
    // made before the throw still is.
    assertThat(output).doesNotContainKey("result").containsEntry("error", "Cannot join lovelace")
      .containsEntry("errorCode", "TEST_ENGINE_EXCEPTION").containsEntry("logs", "INFO Joining fail and lovelace\n");
  }

  @Test
  void postPlanHookWritesItsResultOrFailsWithItsError() throws IOException {
    // With the value FAILURE, the hook's result is the only output entry, with no logs, error or
    // errorCode.
    Map<String, String> output = run(request("TEST_PLAN_HOOK", HookAddon.class, "testPlanHookDataRequest",
      List.of(map("value", "FAILURE", "parameter", map("name", "outcome", "type", "TEST_DATA")))));
    assertThat(output).containsExactlyEntriesOf(Map.of("result", "FAILURE"));

    // The value fail makes the hook fail: the result is FAILED with TEST_ENGINE_EXCEPTION and the
    // hook's own message as the error.
    output = run(request("TEST_PLAN_HOOK", HookAddon.class, "testPlanHookDataRequest",
      List.of(map("value", "fail", "parameter", map("name", "outcome", "type", "TEST_DATA")))));
    assertThat(output).containsEntry("result", "FAILED").containsEntry("errorCode", "TEST_ENGINE_EXCEPTION")
      .containsEntry("error", "Hook could not report");
  }
}
