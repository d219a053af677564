/*
 * Fills each field annotated with JunitReport on the add-on executor instance by downloading the
 * JUnit report for the run's test plan result id from the cloud API. The raw text of the HTTP
 * response, not its parsed body, is stored in a new SDK JunitReport object. Whatever body comes
 * back for the XML Accept header is therefore kept as a plain string. Each annotated field
 * triggers its own download.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.JunitReport;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class JunitReportAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating junitReport annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      JunitReport junitReport = field.getAnnotation(JunitReport.class);
      if (junitReport != null) {
        log.info("Initializing junitReport for {}", junitReport);
        Object junitReportInstance = fetchJunitReport();
        FieldUtils.writeField(instance, field.getName(), junitReportInstance, true);
      }
    }
  }

  private com.draralio.sdk.JunitReport fetchJunitReport() throws IOException {
    log.info("Fetching Junit report");
    RunRequest runRequest = StateService.getInstance().getRunRequest();
    Long executionResultId = runRequest.getTestPlanResultId();
    String url = CloudApiUrlBuilder.getJunitReportsURI(executionResultId);
    // Headers are built as a map here so that the Accept header asking for XML can be sent
    // alongside the Authorization value from the run request.
    Map<String, String> headers = new HashMap<>();
    headers.put("Accept", "application/xml");
    headers.put("Authorization", runRequest.getAuthHeader());
    HttpClient httpClient = new HttpClient();
    // JsonNode is only the type argument the client call requires; the report itself is read from
    // getResponseText below.
    HttpResponse<JsonNode> response = httpClient.get(url, headers, new TypeReference<JsonNode>() {
    });
    com.draralio.sdk.JunitReport junitReport = new com.draralio.sdk.JunitReport();
    junitReport.setJunitReport(response.getResponseText());
    log.info("junitReport {}", junitReport.getJunitReport());
    return junitReport;
  }

}
