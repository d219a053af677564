// Stand-in for the addon SDK: an image file to read text from.
package com.draralio.sdk;

import java.io.File;

import lombok.Data;

@Data
public class OCRImage {
  private File ocrImageFile;
}
