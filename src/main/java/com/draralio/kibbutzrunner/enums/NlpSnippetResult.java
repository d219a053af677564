/*
 * Outcomes of an NLP snippet, separating a failed condition from plain failure.
 */
package com.draralio.kibbutzrunner.enums;

public enum NlpSnippetResult {
  FAILED, SUCCESS, CONDITION_FAILED
}
