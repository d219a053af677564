/*
 * Fills each field marked with @SuiteResult on the addon executor instance with a suite result
 * fetched over HTTP. process reads the executor class, the executor instance and the run request
 * from the StateService singleton, so all three must be set before it runs. fetchTestSuiteResult
 * builds the URL from the run request's suite result id and sends the run request's auth header.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.enums.KibbutzNLPAfterType;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.SuiteResult;

import java.io.IOException;
import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestSuiteResultAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test suite result annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    RunRequest request = stateService.getRunRequest();

    KibbutzNLPAfterType afterType = request.getPluginDetails().getAfterType();
    // With an after type of NONE, no field is written and no HTTP call is made.
    if(afterType == KibbutzNLPAfterType.NONE) {
      log.info("Skip test suite result annotation processing");
      return;
    }

    // Only fields declared on the class itself are scanned, not inherited ones, and each annotated
    // field triggers its own fetch for the same id.
    for (Field field : clazz.getDeclaredFields()) {
      SuiteResult suiteResult = field.getAnnotation(SuiteResult.class);
      if (suiteResult != null) {
        log.info("Initializing test suite result for addon nlp step {}", suiteResult);
        Long suiteResultId = request.getTestSuiteResultId();
        Object testSuiteResultInstance = fetchTestSuiteResult(suiteResultId);
        // Passing true forces access, so private fields can be written too.
        FieldUtils.writeField(instance, field.getName(), testSuiteResultInstance, true);
      }
    }

  }

  private com.draralio.sdk.SuiteResult fetchTestSuiteResult(Long testSuiteResultId) throws IOException {
    log.info("Fetching test suite result with id {}", testSuiteResultId);
    String url = CloudApiUrlBuilder.resultsForAddonURI(testSuiteResultId, "suite");
    String auth = StateService.getInstance().getRunRequest().getAuthHeader();
    HttpClient httpClient = new HttpClient();
    HttpResponse<com.draralio.sdk.SuiteResult> response = httpClient.get(
      url, new TypeReference<com.draralio.sdk.SuiteResult>() {
      },auth);
    // Any status other than 200 yields an empty SuiteResult instead of an exception, so the field
    // still gets an object.
    if (response.getStatusCode() != 200) {
      return new com.draralio.sdk.SuiteResult();
    }
    return response.getResponseEntity();
  }
}
