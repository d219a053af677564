// Stand-in for the addon SDK: a prompt for the AI service, with its model and files.
package com.draralio.sdk;

import java.io.File;
import java.util.List;

import lombok.Data;

@Data
public class AIRequest {
  private String prompt;
  private String model;
  private List<File> files;
}
