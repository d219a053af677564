/*
 * Parses JSON text into a plain class or a generic type. Both public parse methods meet in one
 * private method that turns Jackson's checked parse error into IllegalArgumentException. The class
 * also writes values to a string or a file, with the option to leave out null properties on
 * writing.
 */
package com.draralio.kibbutzrunner.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;

import org.springframework.stereotype.Service;

/**
 * JSON reading and writing with one shared configuration: unknown properties are ignored. The
 * mappers are built once and shared by every instance.
 */
@Service
public class ObjectMapperService {

  private static final ObjectMapper objectMapper = new ObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  /**
   * copy() carries over the configuration set above, so this mapper also ignores unknown
   * properties. It differs from the first mapper only by skipping null properties when writing.
   */
  private static final ObjectMapper nonNullObjectMapper = objectMapper.copy()
    .setSerializationInclusion(JsonInclude.Include.NON_NULL);

  /**
   * Text that is not JSON of the given type throws IllegalArgumentException.
   */
  public <T> T parseJson(String json, Class<T> type) {
    return parseJson(json, objectMapper.constructType(type));
  }

  public <T> T parseJson(String json, TypeReference<T> type) {
    // A TypeReference keeps generic arguments, such as Map<String, String>, which a plain Class
    // cannot carry.
    return parseJson(json, objectMapper.getTypeFactory().constructType(type));
  }

  private <T> T parseJson(String json, JavaType type) {
    try {
      return objectMapper.readValue(json, type);
    } catch (JsonProcessingException e) {
      // The Jackson exception stays attached as the cause, so its message and location remain
      // reachable from the IllegalArgumentException.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * SneakyThrows lets Jackson's checked JsonProcessingException escape without being declared, so
   * callers see it as an unchecked throw.
   */
  @SneakyThrows
  public String writeValueAsString(Object value, boolean ignoreNullValues) {
    return (ignoreNullValues ? nonNullObjectMapper : objectMapper).writeValueAsString(value);
  }

  public String convertToJson(Object value) {
    // Null properties are written, so a null field appears in the text as "name":null.
    return writeValueAsString(value, false);
  }

  /**
   * Unlike parseJson, failures here surface as IOException. That includes a file whose JSON is not
   * an object with string-compatible values, such as one holding a nested object.
   */
  public Map<String, String> readJsonValue(File file) throws IOException {
    return objectMapper.readValue(file, new TypeReference<Map<String, String>>() {
    });
  }

  public void writeValue(File file, Object value) throws IOException {
    objectMapper.writeValue(file, value);
  }
}
