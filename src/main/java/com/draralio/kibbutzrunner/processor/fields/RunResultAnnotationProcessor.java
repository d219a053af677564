/*
 * Fills every field of the addon executor instance that carries the RunResult annotation with a
 * result fetched over HTTP for the run's test plan result id. The run request, executor class and
 * executor instance all come from the shared StateService singleton, so they must be set there
 * before process is called. No field is written when the plugin's after type is NONE.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.enums.KibbutzNLPAfterType;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.RunResult;

import java.io.IOException;
import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class RunResultAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating run result annotation processor");
    StateService stateService = StateService.getInstance();
    KibbutzNLPAfterType afterType =
      stateService.getRunRequest().getPluginDetails().getAfterType();
    // With after type NONE, all lookups are skipped and annotated fields keep whatever value they
    // had.
    if (afterType == KibbutzNLPAfterType.NONE) {
      return;
    }

    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    Field[] declaredFields = clazz.getDeclaredFields();

    for (Field field : declaredFields) {
      RunResult runResult = field.getAnnotation(RunResult.class);
      if (runResult != null) {
        log.info("Initializing test plan result for addon nlp step {}", runResult);
        Long runResultId = stateService.getRunRequest().getTestPlanResultId();
        Object testPlanResultInstance = fetchTestPlanResult(runResultId);
        FieldUtils.writeField(instance, field.getName(), testPlanResultInstance, true);
      }
    }
  }

  private com.draralio.sdk.RunResult fetchTestPlanResult(Long runResultId) throws IOException {
    String auth = StateService.getInstance().getRunRequest().getAuthHeader();
    log.info("Fetching test plan result with id {}", runResultId);
    String url = CloudApiUrlBuilder.resultsForAddonURI(runResultId, "plan");
    HttpClient httpClient = new HttpClient();
    HttpResponse<com.draralio.sdk.RunResult> response = httpClient.get(url, new TypeReference<com.draralio.sdk.RunResult>() {
    }, auth);
    // Any status other than 200 gives an empty RunResult instead of an exception, so the field is
    // still set.
    if (response.getStatusCode() != 200) {
      return new com.draralio.sdk.RunResult();
    }
    com.draralio.sdk.RunResult runResult = response.getResponseEntity();
    // Follows the rerun chain recursively: a result whose parent id is 7 gets result 7 attached,
    // and result 7 fetches its own parent in turn, until a result has no parent id or a request
    // returns non-200.
    if (runResult.getReRunParentId() != null) {
      runResult.setReRunParentResult(fetchTestPlanResult(runResult.getReRunParentId()));
    }
    return runResult;
  }

}
