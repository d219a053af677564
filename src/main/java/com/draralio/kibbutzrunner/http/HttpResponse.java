package com.draralio.kibbutzrunner.http;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.service.ObjectMapperService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Status, body text and body entity of one response, read while the response is still open.
 */
@Log4j2
@Getter
public class HttpResponse<T> {
    private final int statusCode;
    private final String responseText;
    private T responseEntity;

    public HttpResponse(org.apache.http.HttpResponse response, TypeReference<T> typeReference) throws IOException {
        this.statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        this.responseText = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        // An empty body, or one that is not JSON of the expected type, leaves the entity null.
        if (responseText != null && !responseText.isBlank()) {
            try {
                this.responseEntity = new ObjectMapperService().parseJson(responseText, typeReference);
            } catch (IllegalArgumentException e) {
                log.info("Response body is not {} JSON: {}", typeReference.getType(), e.getMessage());
            }
        }
    }
}
