/*
 * Implements the SDK OCR contract. Text extraction captures or takes an image file, wraps it in an
 * OCRImage and sends it to OCRTextPointCommunicationService. findImage asks the same service to
 * locate a reference image, using the screenshot path and test case result id of the current run
 * from StateService. Temporary screenshot and scaled files are deleted in finally blocks whether
 * the call succeeds or fails, and checked failures are rethrown as unchecked RuntimeExceptions.
 * uploadFile PUTs a local file to a signed storage URL with the timeouts held in config.
 */
package com.draralio.kibbutzrunner.entity;

import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.OCRImageService;
import com.draralio.kibbutzrunner.service.OCRTextPointCommunicationService;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.Element;
import com.draralio.sdk.FindImageResponse;
import com.draralio.sdk.OCR;
import com.draralio.sdk.OCRImage;
import com.draralio.sdk.OCRTextPoint;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

@Log4j2
public class OCREntity implements OCR {

  /**
   * One service instance per entity, shared by text extraction and image finding.
   */
  final OCRTextPointCommunicationService ocrTextPointCommunicationService = new OCRTextPointCommunicationService();
  /**
   * Timeouts in milliseconds for uploadFile: 600000 ms (10 minutes) to wait for socket data, and
   * 60000 ms (1 minute) each to connect and to obtain a connection from the pool.
   */
  RequestConfig config = RequestConfig.custom()
    .setSocketTimeout(600000)
    .setConnectionRequestTimeout(60000)
    .setConnectTimeout(60000)
    .build();

  /**
   * Screenshots the whole page, scales it and sends only the scaled copy. Both files are removed
   * afterwards; one still null because an earlier step failed is skipped by deleteFile.
   */
  public List<OCRTextPoint> extractTextFromPage() {
    File ocrImageFile = null;
    File scaledOcrImageFile = null;
    try {
      log.info("Extracting text from Page");
      OCRImageService ocrImageService = new OCRImageService();
      ocrImageFile = ocrImageService.getPageScreenShot();
      scaledOcrImageFile = ocrImageService.scalePageImage(ocrImageFile);
      OCRImage ocrImage = getOCRImage(scaledOcrImageFile);
      return ocrTextPointCommunicationService.getOCRTextPoints(ocrImage);
    } catch (Exception e) {
      log.error("Failed to extract text from page screenshot : {}", e.getLocalizedMessage(), e);
      throw new RuntimeException(e);
    }finally {
      deleteFile(ocrImageFile);
      deleteFile(scaledOcrImageFile);
    }
  }

  /**
   * Unlike extractTextFromPage, takes no screenshot. image must not be null, since its file is
   * read both in the try block and in finally.
   */
  public List<OCRTextPoint> extractTextFromImage(OCRImage image) {
    File scaledOcrImageFile = null;
    try {
      log.info("Extracting text from Page with Image");
      OCRImageService ocrImageService = new OCRImageService();
      scaledOcrImageFile = ocrImageService.scalePageImage(image.getOcrImageFile());
      // The scaled copy is sent as an image of its own, which finally deletes; the caller's image
      // and its original file are left in place.
      return ocrTextPointCommunicationService.getOCRTextPoints(getOCRImage(scaledOcrImageFile));
    } catch (Exception e) {
      log.error("Failed to extract text from page screenshot with Image : {}", e.getLocalizedMessage(), e);
      throw new RuntimeException(e);
    }finally {
      // An Appium session hands back the caller's own file unscaled, and that file is kept.
      if (scaledOcrImageFile != image.getOcrImageFile()) {
        deleteFile(scaledOcrImageFile);
      }
    }
  }

  /**
   * Element screenshots are sent unscaled, so only the one capture file needs deleting.
   */
  public List<OCRTextPoint> extractTextFromElement(Element element) {
    File ocrImageFile = null;
    try {
      log.info("Extracting text from Element");
      OCRImageService ocrImageService = new OCRImageService();
      ocrImageFile = ocrImageService.getElementScreenShot(element);
      OCRImage ocrImage = getOCRImage(ocrImageFile);
      return ocrTextPointCommunicationService.getOCRTextPoints(ocrImage);
    } catch (Exception e) {
      log.error("Failed to extract text from element screenshot : {}", e.getLocalizedMessage(), e);
      throw new RuntimeException(e);
    }finally {
      deleteFile(ocrImageFile);
    }
  }

  public Map<String, List<OCRTextPoint>> extractTextAndSentencesFromImage(OCRImage ocrImage) {
    return null;
  }

  public Map<String, List<OCRTextPoint>> extractTextAndSentencesFromImage() {
    return null;
  }

  /**
   * The findImage overloads differ only in which of threshold, scale and occurrence they pass; the
   * rest go to getImageCoordinates as null.
   */
  public FindImageResponse findImage(String imageUrl) {
    try {
      return getImageCoordinates(imageUrl, null, null, null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public FindImageResponse findImage(String imageUrl, Float threshold) {
    try {
      return getImageCoordinates(imageUrl, threshold, null, null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public FindImageResponse findImage(String imageUrl, Float threshold, Integer scale) {
    try {
      return getImageCoordinates(imageUrl, threshold, scale, null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public FindImageResponse findImage(String imageUrl, Integer occurrence) {
    try {
      return getImageCoordinates(imageUrl, null, null, occurrence);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Arguments are reordered here: occurrence is taken second but passed last, after threshold and
   * a null scale.
   */
  public FindImageResponse findImage(String imageUrl, Integer occurrence, Float threshold) {
    try {
      return getImageCoordinates(imageUrl, threshold, null, occurrence);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sends the file as the body of an HTTP PUT; a file that does not exist is skipped silently and
   * no request is made.
   */
  public void uploadFile(String storageSignedURL, File baseImageFile) {
    if (!baseImageFile.exists()) {
      return;
    }
    // Double quotes are stripped from anywhere in the URL, so a URL that arrives wrapped in
    // quotes, as a JSON string value would, still parses as a URI.
    storageSignedURL = storageSignedURL.replace("\"", "");
    // A new client is built per call and closed by try-with-resources; an IOException or a
    // response status of 300 or above surfaces as an error.
    try (CloseableHttpClient httpclient = HttpClients.custom()
      .setDefaultRequestConfig(config)
      .build()) {
      HttpPut httpPut = new HttpPut(storageSignedURL);
      HttpEntity entity = EntityBuilder.create().setFile(baseImageFile).build();
      httpPut.setEntity(entity);
      int statusCode = httpclient.execute(httpPut).getStatusLine().getStatusCode();
      if (statusCode >= 300) {
        throw new RuntimeException("Failed to upload file to storage - Response Code = " + statusCode);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Wraps a file in a new OCRImage with no other field set.
   */
  private OCRImage getOCRImage(File ocrImageFile) {
    OCRImage ocrImage = new OCRImage();
    ocrImage.setOcrImageFile(ocrImageFile);
    return ocrImage;
  }

  /**
   * Accepts null, since callers pass files that may never have been created. A failed delete is
   * only logged as a warning and never throws, so cleanup in finally cannot hide the original
   * exception.
   */
  private void deleteFile(File file) {
    if (file != null) {
      boolean isDeleted = file.delete();
      if (!isDeleted) {
        log.warn("Failed to delete file {}", file.getAbsolutePath());
      }
    }
  }

  /**
   * Needs a current RunRequest in StateService with a test case result set; its screenshot path
   * and result id are passed along with the search options.
   */
  private FindImageResponse getImageCoordinates(String imageUrl, Float threshold, Integer scale, Integer occurrence) {
    try {
      log.info("Finding given image from current page");
      RunRequest runRequest = StateService.getInstance().getRunRequest();

      String screenshotPath = runRequest.getScreenshotPath();
      Long testCaseResultId = runRequest.getTestCaseResult().getId();
      return ocrTextPointCommunicationService.getImageCoordinates(screenshotPath, testCaseResultId, imageUrl, threshold, scale, occurrence);
    } catch (Exception e) {
      log.error("Failed to finding given image from current page : {}", e.getLocalizedMessage(), e);
      throw new RuntimeException(e);
    }
  }
}
