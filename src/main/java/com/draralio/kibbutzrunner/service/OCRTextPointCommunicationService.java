/*
 * Calls the cloud image service over HTTP. One method uploads an image as a multipart form to get
 * OCR text points, and the other posts a JSON request to locate a reference image inside a base
 * image. Both methods read the auth header from the run request held in StateService, treat any
 * status above 200 as a failure, and rethrow every error as a plain Exception carrying only the
 * message text.
 */
package com.draralio.kibbutzrunner.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.request.ImageServiceRequest;
import com.draralio.sdk.FindImageResponse;
import com.draralio.sdk.OCRImage;
import com.draralio.sdk.OCRTextPoint;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

@Log4j2
public class OCRTextPointCommunicationService {

    /**
     * The anonymous TypeReference keeps the generic List element type at runtime, so the JSON body
     * is mapped to OCRTextPoint objects.
     */
    public List<OCRTextPoint> getOCRTextPoints(OCRImage ocrImage) throws Exception {
        try {
            String url = CloudApiUrlBuilder.getOcrTextPointsURI();
            HttpEntity requestBody = getRequestBody(ocrImage);
            HttpClient httpClient = new HttpClient();
            HttpResponse<List<OCRTextPoint>> response = httpClient.postFormData(url, requestBody, new TypeReference<>() {
            }, getAuthHeader());
            log.info("POST {} Status {} ", url, response.getStatusCode());
            // Only 200 or lower passes, so a 201 or 204 is rejected as well. The exception thrown
            // here is caught just below and wrapped again.
            if (response.getStatusCode() > 200) {
                throw new Exception("Response Code = " + response.getStatusCode());
            } else {
                return response.getResponseEntity();
            }
        } catch (Exception e) {
            // The full stack trace is logged here, because the exception rethrown next keeps only
            // the message.
            log.error("Error while fetching TextPoint for ocrImagePath ::{}", e.getMessage(), e);
            throw new Exception("Error while fetching TextPoint for ocrImagePath - " + e.getMessage());
        }
    }

    private HttpEntity getRequestBody(OCRImage ocrImage) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileBody fileBody = new FileBody(ocrImage.getOcrImageFile(), ContentType.DEFAULT_BINARY);
        // The server reads the upload under the part name "ocrImageFile", so renaming it breaks
        // the request.
        builder.addPart("ocrImageFile", fileBody);
        return builder.build();
    }

    public FindImageResponse getImageCoordinates(String baseFile, Long testCaseResultId, String refFile, Float threshold,
                                                 Integer scale, Integer occurrence) throws Exception {
        try {
            // Null arguments fall back to defaults: a threshold of 0.8, a scale of 40 and an
            // occurrence of 1. For example, passing (base, id, ref, null, null, 2) sends 0.8, 40
            // and 2.
            if (threshold == null) {
                threshold = 0.8F;
            }
            if (scale == null) {
                scale = 40;
            }
            if (occurrence == null) {
                occurrence = 1;
            }
            String url = CloudApiUrlBuilder.getFindImageURI();
            String authHeader = getAuthHeader();
            ImageServiceRequest imageServiceRequest = new ImageServiceRequest();
            imageServiceRequest.setThreshold(threshold);
            imageServiceRequest.setRefImage(refFile);
            imageServiceRequest.setScale(scale);
            imageServiceRequest.setBaseImagePath(baseFile);
            imageServiceRequest.setOccurrence(occurrence);
            imageServiceRequest.setTestCaseResultId(testCaseResultId);
            HttpClient httpClient = new HttpClient();
            HttpResponse<FindImageResponse> response = httpClient.post(url, imageServiceRequest, new TypeReference<>() {
            }, authHeader);
            log.info("POST - {} Status: {} ", url, response.getStatusCode());
            if (response.getStatusCode() > 200) {
                throw new Exception("Response Code = " + response.getStatusCode());
            } else {
                return response.getResponseEntity();
            }
        } catch (Exception e) {
            log.error("Error while fetching coordinates of given image ::{}", e.getMessage(), e);
            throw new Exception("Error while fetching coordinates of given image- " + e.getMessage());
        }
    }

    private String getAuthHeader() {
        // This throws if no RunRequest has been stored in StateService yet.
        return StateService.getInstance().getRunRequest().getAuthHeader();
    }
}
