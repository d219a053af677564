/*
 * Names the categories a kibbutz class can belong to.
 */
package com.draralio.kibbutzrunner.enums;

public enum KibbutzClassType {
  NLP,
  TEST_DATA_FUNCTION,
  TEST_PLAN_HOOK
}
