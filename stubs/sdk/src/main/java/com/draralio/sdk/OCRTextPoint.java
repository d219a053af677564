// Stand-in for the addon SDK: a word read from an image and its box, in pixels.
package com.draralio.sdk;

import lombok.Data;

@Data
public class OCRTextPoint {
  private String text;
  private Integer x1;
  private Integer y1;
  private Integer x2;
  private Integer y2;
}
