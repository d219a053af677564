/*
 * Fetches and stores runtime variables for the current run through the cloud API. It takes the
 * auth header, environment result id, driver session id and ad-hoc flag from the run request held
 * by the StateService singleton. Reads build a URL from the trimmed variable name plus query
 * parameters and return the body as a string. Writes PUT a name/value/session entity to a fixed
 * endpoint. The class keeps no fields, so each call uses whatever run request StateService holds
 * at that moment, and that request must already be set.
 */
package com.draralio.kibbutzrunner.runtime;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.ExecutionHierarchy;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Log4j2
@Service
public class RuntimeDataProvider {

    /**
     * Defaults the lookup scope to CURRENT_RUN, so a 404 through this overload returns null rather
     * than throwing.
     */
    public String getRuntimeData(String name) throws IOException {
        return getRuntimeData(name, ExecutionHierarchy.CURRENT_RUN);
    }

    public String getRuntimeData(String name, ExecutionHierarchy hierarchy) throws IOException {
        log.info("Getting runtime data for variable: {}", name);
        var runRequest = StateService.getInstance().getRunRequest();
        var params = createQueryParams(hierarchy);
        var url = CloudApiUrlBuilder.runTimeDataURL(name.trim(), params);
        var authHeader = runRequest.getAuthHeader();
        HttpClient httpClient = new HttpClient();
        HttpResponse<String> response = httpClient.get(url, new TypeReference<String>() {
        }, authHeader);
        log.info("Run time data provider response code {}", response.getStatusCode());
        // A 404 means the variable is missing: with a null hierarchy it throws, and with any
        // hierarchy given it returns null. Other status codes fall through and return whatever
        // body the client parsed.
        if (response.getStatusCode() == HttpStatus.NOT_FOUND.value()) {
            if (hierarchy == null) {
                throw new RuntimeException("Runtime data not found");
            }
            return null;
        }
        return response.getResponseEntity();
    }

    /**
     * Builds the query parameters for reads; String.valueOf sends a null hierarchy as the text
     * "null" rather than failing.
     */
    private MultiValueMap<String, String> createQueryParams(ExecutionHierarchy hierarchy) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        var runRequest = StateService.getInstance().getRunRequest();
        params.add("environmentResultId", String.valueOf(runRequest.getEnvironmentResultId()));
        params.add("sessionId", runRequest.getDriverSessionDetails().getDriverSessionId());
        params.add("executionHierarchy", String.valueOf(hierarchy));
        return params;
    }

    /**
     * The status code is only logged, and the method returns normally whatever it is. The session
     * id travels in the entity body, not in the query.
     */
    public void storeRuntimeVariable(String name, String value) throws IOException {
        log.info("Storing runtime variable: {} with value {}", name, value);
        var runRequest = StateService.getInstance().getRunRequest();
        var params = createQueryParams();
        var url = CloudApiUrlBuilder.runTimeNewDataURL(params);
        var runtimeEntity = createRuntimeEntity(name, value);
        var authHeader = runRequest.getAuthHeader();
        HttpClient httpClient = new HttpClient();
        HttpResponse<Object> response = httpClient.put(url, runtimeEntity, new TypeReference<Object>() {
        }, authHeader);
        log.info("Store runtime data response code {}", response.getStatusCode());
    }

    /**
     * Builds the query parameters for writes: unlike the read overload, it sends the ad-hoc flag
     * as isDry and carries no session id or hierarchy.
     */
    private MultiValueMap<String, String> createQueryParams() {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        var runRequest = StateService.getInstance().getRunRequest();
        params.add("environmentResultId", String.valueOf(runRequest.getEnvironmentResultId()));
        params.add("isDry", String.valueOf(runRequest.getRunMetaDataRequest().getIsAdHocRun()));
        return params;
    }

    private RuntimeEntity createRuntimeEntity(String name, String value) {
        var runtimeEntity = new RuntimeEntity();
        runtimeEntity.setName(name);
        runtimeEntity.setValue(value);
        String sessionId = StateService.getInstance().getRunRequest().getDriverSessionDetails().getDriverSessionId();
        runtimeEntity.setSessionId(sessionId);
        return runtimeEntity;
    }
}
