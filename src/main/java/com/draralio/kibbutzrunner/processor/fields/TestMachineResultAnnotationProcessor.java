/*
 * Fills each field of the addon executor annotated with TestMachineResult with a machine result
 * fetched over HTTP for the run request's environment result id. The executor class, instance and
 * request come from StateService, and the whole step is skipped when the plugin's after type is
 * NONE.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.enums.KibbutzNLPAfterType;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.TestMachineResult;

import java.io.IOException;
import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class TestMachineResultAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating test machine result annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    RunRequest request = stateService.getRunRequest();
    KibbutzNLPAfterType afterType = request.getPluginDetails().getAfterType();
    // This check comes before the field scan, so a NONE after type costs no reflection and no HTTP
    // call.
    if (afterType == KibbutzNLPAfterType.NONE) {
      log.info("Skip Test machine result annotation processing");
      return;
    }
    Field[] declaredFields = clazz.getDeclaredFields();

    for (Field field : declaredFields) {
      TestMachineResult testMachineResult = field.getAnnotation(TestMachineResult.class);
      if (testMachineResult != null) {
        log.info("Initializing test machine result for addon nlp step {}", testMachineResult);
        Long environmentResultId = request.getEnvironmentResultId();
        // The result is fetched once for each annotated field, so two annotated fields cause two
        // requests for the same id.
        Object testMachineResultInstance = fetchTestMachineResult(environmentResultId);
        FieldUtils.writeField(instance, field.getName(), testMachineResultInstance, true);
      }
    }
  }

  private com.draralio.sdk.TestMachineResult fetchTestMachineResult(Long environmentResultId) throws IOException {
    log.info("Fetching test plan result with id {}", environmentResultId);
    String auth = StateService.getInstance().getRunRequest().getAuthHeader();
    // The 'machine' kind passed to the URL builder separates this lookup from the 'plan' kind used
    // for run results.
    String url = CloudApiUrlBuilder.resultsForAddonURI(environmentResultId, "machine");
    HttpClient httpClient = new HttpClient();
    HttpResponse<com.draralio.sdk.TestMachineResult> response = httpClient.get(url, new TypeReference<com.draralio.sdk.TestMachineResult>() {
    }, auth);
    // A non-200 reply gives an empty TestMachineResult instead of failing, and no parent chain is
    // followed here.
    if (response.getStatusCode() != 200) {
      return new com.draralio.sdk.TestMachineResult();
    }
    return response.getResponseEntity();
  }
}
