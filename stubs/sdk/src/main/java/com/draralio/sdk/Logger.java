// Stand-in for the addon SDK: the addon's logger, whose lines the runner reads from its value.
package com.draralio.sdk;

public class Logger {
  private final StringBuilder value = new StringBuilder();

  public void info(String message) {
    log("INFO", message);
  }

  public void warn(String message) {
    log("WARN", message);
  }

  public void error(String message) {
    log("ERROR", message);
  }

  private void log(String level, String message) {
    value.append(level).append(' ').append(message).append('\n');
  }
}
