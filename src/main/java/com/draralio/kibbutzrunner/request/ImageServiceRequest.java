/*
 * Carries image paths, threshold, scale, occurrence and a test case result id; @Data generates
 * accessors.
 */
package com.draralio.kibbutzrunner.request;

import lombok.Data;

@Data
public class ImageServiceRequest {
    String baseImagePath;
    String refImage;
    Float threshold;
    Integer scale;
    Integer occurrence;
    Long testCaseResultId;
}
