/*
 * Sends JSON or prebuilt-entity HTTP requests with Apache HttpClient and wraps each reply in an
 * HttpResponse typed by a Jackson TypeReference. Every public call ends in one overload that
 * builds a fresh client through getClient, sets headers, attaches the body, executes, and builds
 * the HttpResponse while the reply is still open; both client and reply are closed on return.
 * Overloads without retry arguments use MAX_RETRIES and WAITING_PERIOD_BETWEEN_RETRIES. Overloads
 * taking an Object serialise it through prepareBody and send it as JSON, while those taking an
 * HttpEntity send the entity as given.
 */
package com.draralio.kibbutzrunner.http;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.service.ObjectMapperService;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.http.HttpEntity;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class HttpClient {
    /**
     * Builds a client for a single request; nothing is pooled or shared between calls except the
     * static RequestConfig. Routes come from the JVM's default ProxySelector, so system proxy
     * settings apply. There are two retry paths: I/O failures are retried at once, while replies
     * with status 502 or above are retried after waitTime milliseconds.
     */
    private CloseableHttpClient getClient(final int retryCount, final int waitTime) {
        log.info("Creating http client with proxy as null");
        return HttpClientBuilder.create()
                .setRoutePlanner(new  SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setDefaultRequestConfig(config)
                .setRetryHandler((exception, executionCount, context) -> {
                    // executionCount starts at 1, so with retryCount 3 the first and second failed
                    // attempts are retried and the third is not, for at most three executions in
                    // total. A retryCount of 1 or less disables this retry.
                    if (executionCount < retryCount) {
                        log.error("Exception creating HTTP client, retrying.", exception);
                        return true;
                    }
                    return false;
                }).setServiceUnavailableRetryStrategy(new ServiceUnavailableRetryStrategy() {
                    public boolean retryRequest(final org.apache.http.HttpResponse response, final int executionCount, final HttpContext context) {
                        // Status 500 and 501 are returned without retry; only 502 and above count.
                        // With the defaults, a server answering 503 every time is tried three
                        // times with two 45-second pauses, about 90 seconds of waiting before the
                        // last 503 reaches the caller.
                        if (executionCount < retryCount && response.getStatusLine().getStatusCode() >= 502) {
                            log.error("Service unavailable {}. Retrying execution", response.getStatusLine().getStatusCode());
                            return true;
                        } else {
                            return false;
                        }
                    }

                    public long getRetryInterval() {
                        return waitTime;
                    }
                }).build();
    }

    /**
     * Passed as retryCount, which counts total executions including the first, not extra retries.
     */
    public static final int MAX_RETRIES = 3;
    /**
     * Milliseconds to wait before retrying after a reply of 502 or above, that is 45 seconds.
     */
    public static final int WAITING_PERIOD_BETWEEN_RETRIES = 45000;

    /**
     * Shared by every client: up to 60 seconds to connect and to obtain a connection, and a 600000
     * ms (10 minute) limit on inactivity while reading a reply.
     */
    private static final RequestConfig config = RequestConfig.custom()
            .setSocketTimeout(600000)
            .setConnectionRequestTimeout(60000)
            .setConnectTimeout(60000).build();

    public <T> HttpResponse<T> get(String url, TypeReference<T> typeReference) throws IOException {
        return get(url, typeReference, null);
    }

    public <T> HttpResponse<T> get(String url, TypeReference<T> typeReference, String authHeader) throws IOException {
        return get(url, typeReference, authHeader, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    /**
     * authHeader is sent as the whole Authorization value, so it must include any scheme word, and
     * null omits the header. Content-Type is still set to JSON even though a GET has no body.
     */
    public <T> HttpResponse<T> get(String url, TypeReference<T> ref, String authHeader, int retryCount, int waitTime) throws IOException {
        log.info("Making a GET request to {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpGet getRequest = new HttpGet(url);
            addHeaders(getRequest, authHeader);
            // HttpResponse is constructed inside this block because the reply is closed as soon as
            // the block exits, so its body must be read by then.
            try (CloseableHttpResponse res = client.execute(getRequest)) {
                return new HttpResponse<>(res, ref);
            }
        }
    }

    public <T> HttpResponse<T> get(String url, Map<String, String> headers, TypeReference<T> ref) throws IOException {
        return get(url, headers, ref, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    /**
     * Only the "Accept" and "Authorization" entries of headers are copied onto the request; other
     * keys are ignored and no Content-Type is set.
     */
    public <T> HttpResponse<T> get(String url, Map<String, String> headers, TypeReference<T> ref, int retryCount, int waitTime) throws IOException {
        log.info("Making a GET request with {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpGet getRequest = new HttpGet(url);
            addHeadersWithAccept(getRequest, headers);
            try (CloseableHttpResponse res = client.execute(getRequest)) {
                return new HttpResponse<>(res, ref);
            }
        }
    }

    public <T> HttpResponse<T> post(String url, Object data, TypeReference<T> typeReference) throws IOException {
        return post(url, data, typeReference, null);
    }

    public <T> HttpResponse<T> post(String url, Object data, TypeReference<T> ref, String authHeader) throws IOException {
        return post(url, data, ref, authHeader, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    public <T> HttpResponse<T> post(String url,TypeReference<T> ref, String authHeader, HttpEntity data) throws IOException {
        return post(url, ref, authHeader, data, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    public <T> HttpResponse<T> post(String url,  Object data, TypeReference<T> ref, String authHeader, int retryCount, int waitTime) throws IOException {
        log.info("Making a POST request to {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPost postRequest = new HttpPost(url);
            addHeaders(postRequest, authHeader);
            // Strings go out unchanged and anything else is written as JSON, as prepareBody
            // decides.
            postRequest.setEntity(prepareBody(data));
            try (CloseableHttpResponse response = client.execute(postRequest)) {
                return new HttpResponse<>(response, ref);
            }
        }
    }

    public <T> HttpResponse<T> post(String url, TypeReference<T> ref, String authHeader, HttpEntity data, int retryCount, int waitTime) throws IOException {
        log.info("Making a POST request with {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPost postRequest = new HttpPost(url);
            // The Content-Type header is copied from the entity itself, so the entity must carry a
            // content type.
            addHeaders(postRequest, authHeader, data.getContentType().getValue());
            postRequest.setEntity(data);
            try (CloseableHttpResponse res = client.execute(postRequest)) {
                return new HttpResponse<>(res, ref);
            }
        }
    }

    public <T> HttpResponse<T> postFormData(String url, HttpEntity data, TypeReference<T> ref, String authHeader) throws IOException {
        return postFormData(url, data, ref, authHeader, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    public <T> HttpResponse<T> postFormData(String url, HttpEntity data, TypeReference<T> ref, String authHeader, int retryCount, int waitTime) throws IOException {
        log.info("Making a POST form request to {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPost postRequest = new HttpPost(url);
            // Passing null skips the Content-Type header here, leaving the content type to
            // whatever the form entity itself declares.
            addHeaders(postRequest, authHeader, null);
            postRequest.setEntity(data);
            try (CloseableHttpResponse response = client.execute(postRequest)) {
                return new HttpResponse<>(response, ref);
            }
        }
    }

    public <T> HttpResponse<T> put(String url, Object data, TypeReference<T> typeReference) throws IOException {
        return put(url, data, typeReference, null);
    }

    public <T> HttpResponse<T> put(String url, Object data, TypeReference<T> ref, String authHeader) throws IOException {
        return put(url, data, ref, authHeader, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    public <T> HttpResponse<T> put(String url, TypeReference<T> ref, String authHeader, HttpEntity data) throws IOException {
        return put(url, ref, authHeader, data, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    public <T> HttpResponse<T> put(String url, Object data, TypeReference<T> ref, String authHeader, int retryCount, int waitTime) throws IOException {
        log.info("Making a PUT request to {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPut putRequest = new HttpPut(url);
            addHeaders(putRequest, authHeader);
            putRequest.setEntity(prepareBody(data));
            try (CloseableHttpResponse response = client.execute(putRequest)) {
                return new HttpResponse<>(response, ref);
            }
        }
    }

    public <T> HttpResponse<T> put(String url, TypeReference<T> ref, String authHeader, HttpEntity data, int retryCount, int waitTime) throws IOException {
        log.info("Making a PUT request for {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPut putRequest = new HttpPut(url);
            // As with the entity POST, Content-Type is taken from the entity.
            addHeaders(putRequest, authHeader, data.getContentType().getValue());
            putRequest.setEntity(data);
            try (CloseableHttpResponse response = client.execute(putRequest)) {
                return new HttpResponse<>(response, ref);
            }
        }
    }

    public <T> HttpResponse<T> patch(String url, Object data, TypeReference<T> ref, String auth) throws IOException {
        return patch(url, data, ref, auth, MAX_RETRIES, WAITING_PERIOD_BETWEEN_RETRIES);
    }

    /**
     * Same flow as the JSON PUT, but with the PATCH method.
     */
    public <T> HttpResponse<T> patch(String url, Object data, TypeReference<T> ref, String authHeader, int retryCount, int waitTime) throws IOException {
        log.info("Making a PATCH request to {}", url);
        try (CloseableHttpClient client = this.getClient(retryCount, waitTime)) {
            HttpPatch httpPatch = new HttpPatch(url);
            addHeaders(httpPatch, authHeader);
            httpPatch.setEntity(prepareBody(data));
            try (CloseableHttpResponse response = client.execute(httpPatch)) {
                return new HttpResponse<>(response, ref);
            }
        }
    }

    /**
     * Default for JSON bodies, where ContentType.APPLICATION_JSON.toString() yields
     * "application/json; charset=UTF-8".
     */
    private void addHeaders(HttpRequestBase request, String authHeader) {
        addHeaders(request, authHeader, ContentType.APPLICATION_JSON.toString());
    }

    /**
     * A null map adds no headers at all, and setHeader replaces any earlier value of the same
     * name.
     */
    private void addHeadersWithAccept(HttpRequestBase request,Map<String, String> headers){
            if(headers != null){
                 request.setHeader("Accept", headers.get("Accept"));
                 request.setHeader("Authorization", headers.get("Authorization"));
            }
    }

    /**
     * Either header is skipped when its value is null, so callers pass null to leave it out.
     */
    private void addHeaders(HttpRequestBase request, String authHeader, String contentType) {
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        if (authHeader != null) {
            request.setHeader("Authorization", authHeader);
        }
    }

    /**
     * Turns a request payload into a UTF-8 StringEntity.
     */
    private StringEntity prepareBody(Object data) {
        final var mapper = new ObjectMapperService();
        // A String is taken as a ready body and is not serialised again, so it is not wrapped in
        // JSON quotes; it is also logged in full.
        if (data instanceof String) {
            String dataString = data.toString();
            log.info("Request Data: {}", dataString);
            return new StringEntity(dataString, "UTF-8");
        }
        final String json = mapper.writeValueAsString(data, true);
        // Only the first 1000 characters of the serialised JSON are logged: a 5000-character body
        // logs its first 1000, and shorter ones are logged whole.
        log.info("Request Data: {}", json.substring(0, Math.min(json.length(), 1000)));
        return new StringEntity(json, "UTF-8");
    }
}
