/*
 * Sends an AI generation request to the cloud API as a multipart form. The form holds a JSON
 * "data" part with action "kibbutz-ai" and a context of prompt and model, plus one "files" part
 * per readable attachment. invokeKibbutzAi builds the entity, posts it with the current run's auth
 * header from StateService, and unwraps the "output" entry of the JSON response.
 */
package com.draralio.kibbutzrunner.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.request.AlphaRequest;
import com.draralio.sdk.AIRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;

@Log4j2
public class AlphaCommunicationService {

    /**
     * Fixed multipart boundary, set on every request body just before it is built.
     */
    private static final String REQUEST_BOUNDARY = "----tsagent-boundary";

    public Object invokeKibbutzAi(AIRequest kibbutzAiRequest) throws IOException {
        HttpEntity requestEntity = constructRequestEntity(kibbutzAiRequest);
        String url = CloudApiUrlBuilder.getAlphaGenerationUrl();
        HttpClient httpClient = new HttpClient();
        HttpResponse<Object> httpResponse = httpClient.postFormData(url, requestEntity, new TypeReference<Object>() {
        }, getAuthHeader());
        Object responseEntity = null;
        // Any status other than 200 leaves the entity null, so the method returns null.
        if (httpResponse.getStatusCode() == HttpStatus.OK.value()) {
            responseEntity = httpResponse.getResponseEntity();
        }
        // Only a JSON object deserialized as a LinkedHashMap yields a value; an array, a string or
        // a missing "output" key all give null.
        if (responseEntity instanceof LinkedHashMap<?, ?> map) {
            return map.get("output");
        }
        return null;
    }

    private String getAuthHeader() {
        return StateService.getInstance().getRunRequest().getAuthHeader();
    }

    private static HttpEntity constructRequestEntity(AIRequest kibbutzAiRequest) {
        final String prompt = kibbutzAiRequest.getPrompt();
        final String model = kibbutzAiRequest.getModel();
        List<File> files = kibbutzAiRequest.getFiles();

        final AlphaRequest alphaRequest = new AlphaRequest();
        alphaRequest.setAction("kibbutz-ai");
        final JSONObject context = new JSONObject();
        // A null prompt or model is left out of the context rather than sent as JSON null.
        if(prompt!=null) context.put("prompt", prompt);
        if(model!=null) context.put("model", model);
        alphaRequest.setContext(context);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.STRICT);
        builder.addTextBody("data", new ObjectMapperService().convertToJson(alphaRequest), ContentType.APPLICATION_JSON);
        // A null file list is treated as empty, and files that are null, missing or zero bytes
        // long are skipped without a log line.
        files = files == null ? List.of() : files;
        for (File file : files) {
            if (file == null || !file.exists() || file.length() <= 0) continue;

            final String fileName = file.getName();
            final Path filePath = file.toPath();
            try {
                byte[] fileOctets = Files.readAllBytes(filePath);
                // probeContentType can return null when the type cannot be determined, hence the
                // application/octet-stream fallback below.
                final String contentType = Files.probeContentType(filePath);
                log.info("Adding file {} to Alpha request", fileName);
                builder.addBinaryBody("files", fileOctets, ContentType.create(contentType != null ? contentType : "application/octet-stream"), fileName);
            } catch (IOException e) {
                // A read failure drops only that file; the request is still built and sent with
                // the remaining parts.
                log.error("Error reading file {}: {}", fileName, e.getMessage());
            }
        }

        builder.setBoundary(REQUEST_BOUNDARY);
        return builder.build();
    }
}
