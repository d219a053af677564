/*
 * Kinds of value an NLP parameter can carry, from elements to data.
 */
package com.draralio.kibbutzrunner.enums;

public enum KibbutzNLPParameterType {
  ELEMENT,
  TEST_DATA,
  TEST_DATA_PROFILE,
  TEST_DATA_SET,
  ENVIRONMENT_DATA
}
