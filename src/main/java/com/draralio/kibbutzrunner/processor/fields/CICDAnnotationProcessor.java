/*
 * Fills each field annotated with CICDCredentials on the add-on executor instance. The credentials
 * come from an HTTP call to the cloud API for the run's test plan result id, sent with the run
 * request's auth header. Each fetch also writes the returned integration id to a file through
 * ResultOutputWriter. StateService must already hold the executor class, the instance and the run
 * request before process runs.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.output.ResultOutputWriter;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.CICDCredentials;

import java.io.IOException;
import java.lang.reflect.Field;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class CICDAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating CICDCredentials annotation processor");
    StateService stateService = StateService.getInstance();
    Class<?> clazz = stateService.getAddonExecutorClass();
    Object instance = stateService.getAddonExecutorInstance();
    for (Field field : clazz.getDeclaredFields()) {
      CICDCredentials credentials = field.getAnnotation(CICDCredentials.class);
      if (credentials != null) {
        log.info("Initializing cicd credentials for {}", credentials);
        // A new request is made for each annotated field, so two annotated fields mean two HTTP
        // calls and two file writes.
        Object credentialsInstance = fetchCICDCredentials();
        FieldUtils.writeField(instance, field.getName(), credentialsInstance, true);
      }
    }
  }

  private com.draralio.sdk.runners.CICDCredentials fetchCICDCredentials() throws IOException {
    log.info("Fetching CICD credentials");
    RunRequest runRequest = StateService.getInstance().getRunRequest();
    String auth = runRequest.getAuthHeader();
    Long executionResultId = runRequest.getTestPlanResultId();
    String url = CloudApiUrlBuilder.getCICDCredentialsURI(executionResultId);
    HttpClient httpClient = new HttpClient();
    // The response body is deserialised straight into the SDK credentials type through the Jackson
    // type reference. That type shares its simple name with the imported annotation, so it must be
    // written out with its full name.
    HttpResponse<com.draralio.sdk.runners.CICDCredentials> resp = httpClient.get(url,
      new TypeReference<com.draralio.sdk.runners.CICDCredentials>() {}, auth);
    com.draralio.sdk.runners.CICDCredentials entity = resp.getResponseEntity();
    handleIntegrationId(entity);
    return entity;
  }

  private void handleIntegrationId(com.draralio.sdk.runners.CICDCredentials entity) {
    String integrationId = String.valueOf(entity.getCicdIntegrationId());
    new ResultOutputWriter().writeIntegrationIdToFile(integrationId);
  }

}
