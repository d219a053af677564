/*
 * Ways a run can be started: manually, on schedule, through the API or TMS.
 */
package com.draralio.kibbutzrunner.enums;

public enum TriggeredType {
  MANUAL, SCHEDULED, API, TMS
}
