// Stand-in for the addon SDK: reads text and finds images on the page, an element or an image.
package com.draralio.sdk;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface OCR {
  List<OCRTextPoint> extractTextFromPage();

  List<OCRTextPoint> extractTextFromImage(OCRImage image);

  List<OCRTextPoint> extractTextFromElement(Element element);

  Map<String, List<OCRTextPoint>> extractTextAndSentencesFromImage(OCRImage ocrImage);

  Map<String, List<OCRTextPoint>> extractTextAndSentencesFromImage();

  FindImageResponse findImage(String imageUrl);

  FindImageResponse findImage(String imageUrl, Float threshold);

  FindImageResponse findImage(String imageUrl, Float threshold, Integer scale);

  FindImageResponse findImage(String imageUrl, Integer occurrence);

  FindImageResponse findImage(String imageUrl, Integer occurrence, Float threshold);

  void uploadFile(String storageSignedURL, File baseImageFile);
}
