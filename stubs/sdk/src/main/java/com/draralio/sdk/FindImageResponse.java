// Stand-in for the addon SDK: whether an image was found on the screenshot, and its box.
package com.draralio.sdk;

import lombok.Data;

@Data
public class FindImageResponse {
  private Boolean isFound;
  private Integer x1;
  private Integer y1;
  private Integer x2;
  private Integer y2;
}
