package com.draralio.kibbutzrunner;

import com.draralio.kibbutzrunner.runner.KibbutzRunner;
import com.draralio.kibbutzrunner.service.StateService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs a run request through KibbutzRunner from a started Spring context, as
 * KibbutzRunnerApplication.main does, and reads the output file.
 */
abstract class RunnerTest {

  private static final ObjectMapper mapper = new ObjectMapper();
  private static ConfigurableApplicationContext context;

  @BeforeEach
  void resetCloudApi() {
    CloudApi.reset();
  }

  static synchronized ConfigurableApplicationContext context() {
    if (context == null) {
      context = SpringApplication.run(KibbutzRunnerApplication.class);
    }
    return context;
  }

  /** Key and value pairs, in order. */
  static Map<String, Object> map(Object... keyValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      map.put((String) keyValues[i], keyValues[i + 1]);
    }
    return map;
  }

  /** A request for the addon class, with an auth header and any other key and value pairs. */
  static Map<String, Object> request(String classType, Class<?> addon, Object... keyValues) {
    Map<String, Object> request = map("classType", classType, "authHeader", "Bearer test-token", "isConditionalStep", false,
      "pluginDetails", map("fullyQualifiedName", addon.getName(), "afterType", "NONE"));
    request.putAll(map(keyValues));
    return request;
  }

  static Map<String, String> run(Map<String, Object> request) throws IOException {
    File output = File.createTempFile("output", ".json");
    Files.delete(output.toPath());
    request.put("outputFilePath", output.getPath());
    new KibbutzRunner(context()).run(mapper.writeValueAsString(request));
    return output.exists() ? mapper.readValue(output, Map.class) : Map.of();
  }

  @SuppressWarnings("unchecked")
  static <T> T addon() {
    return (T) StateService.getInstance().getAddonExecutorInstance();
  }
}
