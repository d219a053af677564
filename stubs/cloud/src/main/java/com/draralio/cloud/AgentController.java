// Stand-in for the cloud API: answers the calls that the Kibbutz runner makes, from the seed data
// file named by --data and from what it was sent before.
package com.draralio.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class AgentController {

  private final ObjectMapper mapper;
  private final JsonNode seed;
  private final Map<String, String> runtimeData = Collections.synchronizedMap(new HashMap<>());
  private final Map<String, List<Map<String, String>>> mailboxes = new ConcurrentHashMap<>();
  private final Map<String, byte[]> storage = new ConcurrentHashMap<>();

  AgentController(ObjectMapper mapper, @Value("${data:}") String data) throws IOException {
    this.mapper = mapper;
    this.seed = data.isEmpty() ? mapper.createObjectNode() : mapper.readTree(new File(data));
  }

  /** resultType is plan, machine or suite, the seed data's keys. */
  @GetMapping("/api/agents/execution_results/{id}/addon")
  ResponseEntity<JsonNode> result(@PathVariable String id, @RequestParam String resultType) {
    return seeded(resultType, id);
  }

  @GetMapping("/api/agents/cicd_credentials/{id}")
  ResponseEntity<JsonNode> cicdCredentials(@PathVariable String id) {
    return seeded("cicdCredentials", id);
  }

  @GetMapping(value = "/api/agents/junit_reports/{id}", produces = MediaType.APPLICATION_XML_VALUE)
  ResponseEntity<String> junitReport(@PathVariable String id) {
    JsonNode report = seed.path("junitReports").get(id);
    return report == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(report.asText());
  }

  private ResponseEntity<JsonNode> seeded(String kind, String id) {
    JsonNode node = seed.path(kind).get(id);
    return node == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(node);
  }

  @PutMapping("/api/agents/run_time_data/variable")
  void storeRuntimeData(@RequestParam String environmentResultId, @RequestBody Map<String, String> variable) {
    runtimeData.put(environmentResultId + "/" + variable.get("name"), variable.get("value"));
  }

  /** The stored value as a JSON string. */
  @GetMapping(value = "/api/agents/run_time_data/{name}", produces = MediaType.APPLICATION_JSON_VALUE)
  ResponseEntity<String> runtimeData(@PathVariable String name, @RequestParam String environmentResultId)
      throws JsonProcessingException {
    String value = runtimeData.get(environmentResultId + "/" + name);
    return value == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(mapper.writeValueAsString(value));
  }

  /** Keeps the email in its recipient's mailbox. */
  @PostMapping("/api/agents/emails")
  Map<String, Object> sendEmail(@RequestBody Map<String, String> email) {
    Map<String, String> message = new HashMap<>(email);
    message.put("messageId", UUID.randomUUID().toString());
    mailboxes.computeIfAbsent(email.get("to"), to -> new CopyOnWriteArrayList<>()).add(message);
    return Map.of("messageId", message.get("messageId"), "sent", true);
  }

  @GetMapping("/api/agents/mail_box_alias_messages/{aliasEmail}")
  List<Map<String, String>> mailboxMessages(@PathVariable String aliasEmail) {
    return mailboxes.getOrDefault(aliasEmail, List.of());
  }

  /** The words that tesseract reads on the image, each with its box. */
  @PostMapping("/api/agents/ocr-text-points")
  List<Map<String, Object>> ocrTextPoints(@RequestPart MultipartFile ocrImageFile) throws IOException, InterruptedException {
    Path image = Files.createTempFile("ocr", ".png");
    try {
      ocrImageFile.transferTo(image);
      Process tesseract = new ProcessBuilder("tesseract", image.toString(), "stdout", "tsv")
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      List<Map<String, Object>> points = new ArrayList<>();
      try (BufferedReader reader = tesseract.inputReader()) {
        // Columns: level page block paragraph line word left top width height confidence text;
        // level 5 is a word.
        reader.lines().map(line -> line.split("\t")).filter(c -> c.length == 12 && c[0].equals("5") && !c[11].isBlank())
            .forEach(c -> {
              int left = Integer.parseInt(c[6]);
              int top = Integer.parseInt(c[7]);
              points.add(Map.of("text", c[11], "x1", left, "y1", top,
                  "x2", left + Integer.parseInt(c[8]), "y2", top + Integer.parseInt(c[9])));
            });
      }
      tesseract.waitFor();
      return points;
    } finally {
      Files.delete(image);
    }
  }

  @PostMapping("/api/agents/ocr-text-points/find-image-coordinates")
  Map<String, Object> findImage(@RequestBody Map<String, Object> request) throws IOException {
    return ImageFinder.find((String) request.get("baseImagePath"), (String) request.get("refImage"),
        ((Number) request.get("threshold")).doubleValue(), ((Number) request.get("occurrence")).intValue());
  }

  /** A plain stand-in for the AI service: the answer names the prompt, the model and the files. */
  @PostMapping("/api/agents/alpha/generation/generate")
  Map<String, String> generate(@RequestPart("data") String data,
      @RequestPart(name = "files", required = false) List<MultipartFile> files) throws JsonProcessingException {
    JsonNode context = mapper.readTree(data).path("context");
    StringBuilder output = new StringBuilder("Answer to \"" + context.path("prompt").asText() + "\" from model "
        + context.path("model").asText("default"));
    for (MultipartFile file : files == null ? List.<MultipartFile>of() : files) {
      output.append(", read ").append(file.getOriginalFilename()).append(" (").append(file.getSize()).append(" bytes)");
    }
    return Map.of("output", output.toString());
  }

  /** The target of a signed upload URL. */
  @PutMapping("/storage/{name}")
  void store(@PathVariable String name, @RequestBody byte[] bytes) {
    storage.put(name, bytes);
  }

  @GetMapping("/storage/{name}")
  ResponseEntity<byte[]> stored(@PathVariable String name) {
    byte[] bytes = storage.get(name);
    return bytes == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(bytes);
  }
}
