/*
 * Lists session kinds: generic web, the mobile platforms and named browsers.
 */
package com.draralio.kibbutzrunner.enums;

public enum DriverSessionType {
  WEB, ANDROID, IOS, CHROME, EDGE, FIREFOX, SAFARI

}
