/*
 * Each test gives CloudApi the answers one addon feature needs and runs an NLP or hook request
 * whose step uses that feature. It then checks the step's output and the exact requests CloudApi
 * recorded: URI, Authorization header and body. Where the output cannot show it, the addon
 * instance that RunnerTest's addon helper returns is inspected instead.
 */
package com.draralio.kibbutzrunner;

import static org.assertj.core.api.Assertions.assertThat;

import com.draralio.sdk.AIRequest;
import com.draralio.sdk.FindImageResponse;
import com.draralio.sdk.OCRImage;
import com.draralio.sdk.OCRTextPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.openqa.selenium.OutputType;

/**
 * What the runner hands an addon from the cloud API, with CloudApi standing for it.
 */
class CloudFieldsTest extends RunnerTest {

  /**
   * The auth header every checked call must carry, which ties each cloud request back to the run
   * request's credentials.
   */
  private static final String AUTH = "Bearer test-token";

  /** An NLP request on no browser, with what the runtime data calls read. */
  private static Map<String, Object> nlp(Object... keyValues) {
    // These values reappear in the recorded URIs. environmentResultId 21 and sessionId session-7
    // show up in the runtime data paths, and isAdHocRun true shows up as isDry=true on the store
    // PUT.
    Map<String, Object> request = request("NLP", NlpAddon.class, "environmentResultId", 21,
      "driverSessionDetails", map("driverSessionId", "session-7", "reJoinSession", false),
      "runMetaDataRequest", map("isAdHocRun", true, "triggerType", "MANUAL"));
    // Later pairs replace the defaults, as the OCR test does to attach the shared Browser session.
    request.putAll(map(keyValues));
    return request;
  }

  private static Map<?, ?> json(CloudApi.Call call) throws Exception {
    // Compares bodies as parsed JSON maps, so field order and spacing in the sent text don't
    // matter.
    return new ObjectMapper().readValue(call.body(), Map.class);
  }

  @Test
  void runtimeDataIsStoredAfterTheStepAndReadBackByName() throws Exception {
    // The answer is the JSON string "A-17", which getRuntimeData returns without quotes. The
    // unanswered name missing gets the 404 and reads back as null, giving A-17,null.
    CloudApi.answer("GET /api/agents/run_time_data/orderId", "\"A-17\"");
    NlpAddon.step = addon -> {
      addon.runTimeData.setName("total");
      addon.runTimeData.setValue("42");
      addon.successMessage = addon.runtimeDataProvider.getRuntimeData("orderId") + ","
        + addon.runtimeDataProvider.getRuntimeData("missing");
      return "SUCCESS";
    };
    assertThat(run(nlp())).containsEntry("success", "A-17,null");

    // The first call is the lookup made during the step. The store PUT comes only after the step
    // has returned, once the addon has named and valued its field.
    assertThat(CloudApi.calls).extracting(CloudApi.Call::uri).startsWith(
      "/api/agents/run_time_data/orderId?environmentResultId=21&sessionId=session-7&executionHierarchy=CURRENT_RUN");
    CloudApi.Call store = CloudApi.only("PUT");
    assertThat(store.uri()).isEqualTo("/api/agents/run_time_data/variable?environmentResultId=21&isDry=true");
    assertThat(store.headers().getFirst("Authorization")).isEqualTo(AUTH);
    // The stored body pairs the addon's name and value with the session id from
    // driverSessionDetails.
    assertThat(json(store)).isEqualTo(Map.of("name", "total", "value", "42", "sessionId", "session-7"));
  }

  @Test
  void emailIsSentAndTheMailboxAliasMessagesAreRead() throws Exception {
    // An address the mailbox accepts as an alias; the parameterized test below shows a plain
    // address being refused.
    String alias = "qa@team.mb.mailhost.example";
    CloudApi.answer("POST /api/agents/emails", "{\"messageId\":\"m1\",\"sent\":true}");
    CloudApi.answer("GET /api/agents/mail_box_alias_messages/" + alias, "[{\"subject\":\"Welcome\",\"body\":\"Code 42\"}]");
    NlpAddon.step = addon -> {
      boolean sent = addon.email.send(alias, "Welcome", "Code 42");
      addon.mailbox.setEmail(alias);
      // success joins send's boolean with the first fetched message body, giving true Code 42.
      addon.successMessage = sent + " " + addon.mailbox.getMessages().getFirst().getBody();
      return "SUCCESS";
    };
    assertThat(run(nlp())).containsEntry("success", "true Code 42");

    // The POST body is exactly the to, subject and body map that EmailSender builds.
    CloudApi.Call email = CloudApi.only("POST");
    assertThat(email.headers().getFirst("Authorization")).isEqualTo(AUTH);
    assertThat(json(email)).isEqualTo(Map.of("to", alias, "subject", "Welcome", "body", "Code 42"));
  }

  @ParameterizedTest
  @CsvSource({"' ', shouldn't be Blank", "qa@example.com, provide valid Acme MailboxAlias"})
  void mailboxAddressThatIsNoAliasFailsWithoutARequest(String address, String error) throws Exception {
    NlpAddon.step = addon -> {
      addon.mailbox.setEmail(address);
      addon.mailbox.getMessages();
      return "SUCCESS";
    };
    // The step fails on the address check alone, and CloudApi records nothing, so the address is
    // refused before any request is sent.
    assertThat(run(nlp())).containsEntry("result", "FAILED").extractingByKey("error").asString().contains(error);
    assertThat(CloudApi.calls).isEmpty();
  }

  @Test
  void ocrReadsTheScaledPageAnImageAndAnElement() throws Exception {
    Browser.open("<p id=word style='font-size:40px'>Invoice</p>");
    // This screenshot is taken before the run from the same page, and it serves as the file for
    // extractTextFromImage.
    File image = Browser.driver.getScreenshotAs(OutputType.FILE);
    // One answer serves all three OCR calls, since they share the same method and path.
    CloudApi.answer("POST /api/agents/ocr-text-points", "[{\"text\":\"Invoice\",\"x1\":8,\"y1\":20,\"x2\":120,\"y2\":50}]");
    NlpAddon.step = addon -> {
      OCRImage ocrImage = new OCRImage();
      ocrImage.setOcrImageFile(image);
      // Each extract call returns points whose texts are joined, so each yields Invoice and the
      // three together make Invoice Invoice Invoice.
      addon.successMessage = List.of(addon.ocr.extractTextFromPage(), addon.ocr.extractTextFromImage(ocrImage),
          addon.ocr.extractTextFromElement(addon.element)).stream()
        .map(points -> points.stream().map(OCRTextPoint::getText).collect(Collectors.joining()))
        .collect(Collectors.joining(" "));
      return "SUCCESS";
    };
    assertThat(run(nlp("driverSessionDetails", Browser.session("WEB"),
      "pluginDetails", map("fullyQualifiedName", NlpAddon.class.getName(), "afterType", "NONE",
        "parameters", List.of(map("name", "element", "reference", "word", "type", "ELEMENT"))),
      "elementsDetailsMap", Map.of("word", map("uiIdentifierDefinition", "word", "findByType", "ID")))))
      .containsEntry("success", "Invoice Invoice Invoice");

    // Each of the three calls is a multipart upload with an ocrImageFile part and the run's auth
    // header.
    assertThat(CloudApi.calls).hasSize(3).allSatisfy(call -> {
      assertThat(call.headers().getFirst("Authorization")).isEqualTo(AUTH);
      assertThat(call.text()).contains("name=\"ocrImageFile\"");
    });
    // The page's screenshot is taken at twice the viewport's size, and sent at the viewport's.
    byte[] page = CloudApi.calls.getFirst().body();
    // ISO_8859_1 maps each byte to one character, so the index is a byte offset. PNG is found one
    // byte into the signature, so the IHDR width starts 15 bytes later and the height 19 bytes
    // later, each four big-endian bytes.
    int png = new String(page, StandardCharsets.ISO_8859_1).indexOf("PNG");
    List<?> viewport = (List<?>) Browser.driver.executeScript("return [window.innerWidth, window.innerHeight];");
    // executeScript returns JavaScript integers as Long, so the decoded ints are widened to long
    // for the list comparison.
    assertThat(List.of((long) ByteBuffer.wrap(page, png + 15, 4).getInt(), (long) ByteBuffer.wrap(page, png + 19, 4).getInt()))
      .isEqualTo(viewport);
  }

  @Test
  void findImageSendsTheScreenshotPathWithDefaultsAndUploadPutsTheFile() throws Exception {
    File file = File.createTempFile("shot", ".png");
    Files.writeString(file.toPath(), "image bytes");
    // The answer sets only isFound true and x2 50, and those two fields are what the step reports.
    CloudApi.answer("POST /api/agents/ocr-text-points/find-image-coordinates", "{\"isFound\":true,\"x2\":50}");
    CloudApi.answer("PUT /storage/shot.png", "");
    NlpAddon.step = addon -> {
      FindImageResponse found = addon.ocr.findImage("http://images.test/logo.png");
      // The URL is passed wrapped in quotes, yet the recorded upload still goes to
      // /storage/shot.png.
      addon.ocr.uploadFile("\"" + CloudApi.url + "/storage/shot.png\"", file);
      addon.successMessage = found.getIsFound() + " " + found.getX2();
      return "SUCCESS";
    };
    // screenshotPath and the testCaseResult id 41 both appear in the find-image body as
    // baseImagePath and testCaseResultId.
    Map<String, Object> request = nlp("screenshotPath", "/tmp/step.png", "testCaseResult", map("id", 41));
    assertThat(run(request)).containsEntry("success", "true 50");

    CloudApi.Call find = CloudApi.only("POST");
    assertThat(find.headers().getFirst("Authorization")).isEqualTo(AUTH);
    // Fields the addon left unset arrive with defaults: threshold 0.8, scale 40 and occurrence 1.
    assertThat(json(find)).isEqualTo(Map.of("baseImagePath", "/tmp/step.png", "refImage", "http://images.test/logo.png",
      "threshold", 0.8, "scale", 40, "occurrence", 1, "testCaseResultId", 41));
    CloudApi.Call upload = CloudApi.only("PUT");
    assertThat(upload.uri()).isEqualTo("/storage/shot.png");
    assertThat(upload.text()).isEqualTo("image bytes");

    // A 201 reply, although a success status in HTTP, fails the step with Response Code = 201 in
    // the error.
    CloudApi.answer("POST /api/agents/ocr-text-points/find-image-coordinates", 201, "application/json", "{}");
    assertThat(run(request)).containsEntry("result", "FAILED").extractingByKey("error").asString()
      .contains("Response Code = 201");
  }

  @Test
  void aiSendsThePromptAndTheNonEmptyFilesAndReturnsTheOutput() throws Exception {
    File notes = File.createTempFile("notes", ".txt");
    Files.writeString(notes.toPath(), "two plus two");
    // This empty file must be left out of the upload, while the non-empty one is sent.
    File empty = File.createTempFile("empty", ".txt");
    CloudApi.answer("POST /api/agents/alpha/generation/generate", "{\"output\":\"Four\"}");
    NlpAddon.step = addon -> {
      AIRequest request = new AIRequest();
      request.setPrompt("Sum?");
      request.setModel("m1");
      request.setFiles(List.of(notes, empty));
      addon.successMessage = addon.ai.invokeAI(request);
      return "SUCCESS";
    };
    assertThat(run(nlp())).containsEntry("success", "Four");

    CloudApi.Call call = CloudApi.only("POST");
    assertThat(call.headers().getFirst("Authorization")).isEqualTo(AUTH);
    // Extracts the data part's value: the text after its name, past the blank line that ends the
    // part headers, up to the next line break.
    String data = call.text().split("name=\"data\"")[1].split("\r\n\r\n")[1].split("\r\n")[0];
    // The data part holds only the action and a context of prompt and model, and the files travel
    // in separate files parts.
    assertThat(new ObjectMapper().readValue(data, Map.class))
      .isEqualTo(Map.of("action", "kibbutz-ai", "context", Map.of("prompt", "Sum?", "model", "m1")));
    assertThat(call.text()).contains("name=\"files\"; filename=\"" + notes.getName() + "\"", "two plus two")
      .doesNotContain(empty.getName());
  }

  @Test
  void resultsAreFetchedUnlessTheAfterTypeIsNone() throws Exception {
    // Plan result 11 chains through reRunParentId to 10 and then to 9, and each link is fetched in
    // turn.
    CloudApi.answer("GET /api/agents/execution_results/11/addon", "{\"id\":11,\"reRunParentId\":10}");
    CloudApi.answer("GET /api/agents/execution_results/10/addon", "{\"id\":10,\"reRunParentId\":9}");
    CloudApi.answer("GET /api/agents/execution_results/9/addon", "{\"id\":9}");
    CloudApi.answer("GET /api/agents/execution_results/21/addon", "{\"id\":21}");
    CloudApi.answer("GET /api/agents/execution_results/31/addon", "{\"id\":31}");
    NlpAddon.step = addon -> "SUCCESS";
    // With afterType AFTER_CASE_NLP_TEMPLATE the runner fetches plan, machine and suite results.
    // The machine result uses environmentResultId 21 from nlp, and the test case result comes from
    // the request's own id 41.
    Map<String, Object> request = nlp("testPlanResultId", 11, "testSuiteResultId", 31, "testCaseResult", map("id", 41),
      "screenshotPath", "/tmp/step.png",
      "pluginDetails", map("fullyQualifiedName", NlpAddon.class.getName(), "afterType", "AFTER_CASE_NLP_TEMPLATE"));
    run(request);

    NlpAddon addon = addon();
    assertThat(addon.runResult.getReRunParentResult().getReRunParentResult().getId()).isEqualTo(9L);
    assertThat(List.of(addon.runResult.getId(), addon.machineResult.getId(), addon.suiteResult.getId(),
      addon.testCaseResult.getId())).containsExactly(11L, 21L, 31L, 41L);
    assertThat(addon.stepResult.getScreenshotUrl()).isEqualTo("/tmp/step.png");
    // containsExactly also fixes the order: the plan chain first, then machine, then suite, each
    // tagged with its resultType.
    assertThat(CloudApi.calls).extracting(CloudApi.Call::uri).containsExactly(
      "/api/agents/execution_results/11/addon?resultType=plan", "/api/agents/execution_results/10/addon?resultType=plan",
      "/api/agents/execution_results/9/addon?resultType=plan", "/api/agents/execution_results/21/addon?resultType=machine",
      "/api/agents/execution_results/31/addon?resultType=suite");

    // reset also drops the answers, so any call made in the second run would get a 404.
    CloudApi.reset();
    request.put("pluginDetails", map("fullyQualifiedName", NlpAddon.class.getName(), "afterType", "NONE"));
    run(request);
    addon = addon();
    assertThat(CloudApi.calls).isEmpty();
    // With afterType NONE the screenshot URL is still set from the request, while all four result
    // objects stay null.
    assertThat(List.of(addon.stepResult.getScreenshotUrl())).containsExactly("/tmp/step.png");
    assertThat(new Object[] {addon.runResult, addon.machineResult, addon.suiteResult, addon.testCaseResult}).containsOnlyNulls();
  }

  @Test
  void postPlanHookGetsItsCicdCredentialsAndTheJunitReport() throws Exception {
    String report = "<testsuite name=\"login\" tests=\"1\"/>";
    // Both answers are keyed by the test plan result id 11 from the request.
    CloudApi.answer("GET /api/agents/cicd_credentials/11", "{\"cicdIntegrationId\":501}");
    // The report is answered as XML, and the last call must ask for it with Accept
    // application/xml.
    CloudApi.answer("GET /api/agents/junit_reports/11", 200, "application/xml", report);
    Map<String, String> output = run(request("TEST_PLAN_HOOK", HookAddon.WithReports.class,
      "testPlanResultId", 11, "testPlanHookDataRequest", List.of()));

    // With no hook data, the hook still succeeds and writes integrationId 501 taken from the
    // fetched CI/CD credentials.
    assertThat(output).containsEntry("result", "SUCCESS").containsEntry("integrationId", "501");
    HookAddon.WithReports addon = addon();
    assertThat(addon.credentials.getCicdIntegrationId()).isEqualTo(501L);
    assertThat(addon.junitReport.getJunitReport()).isEqualTo(report);
    assertThat(CloudApi.calls).allSatisfy(call -> assertThat(call.headers().getFirst("Authorization")).isEqualTo(AUTH));
    assertThat(CloudApi.calls.getLast().headers().getFirst("Accept")).isEqualTo("application/xml");
  }
}
