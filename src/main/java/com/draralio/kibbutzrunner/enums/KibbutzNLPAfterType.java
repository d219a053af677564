/*
 * Marks whether an NLP has an after-case template or none.
 */
package com.draralio.kibbutzrunner.enums;

public enum KibbutzNLPAfterType {
  NONE,
  AFTER_CASE_NLP_TEMPLATE
}
