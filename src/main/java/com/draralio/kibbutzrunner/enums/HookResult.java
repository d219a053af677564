/*
 * Lists hook outcomes; FAILED and FAILURE are separate, distinct constants.
 */
package com.draralio.kibbutzrunner.enums;

public enum HookResult {
  SUCCESS, FAILED, FAILURE
}
