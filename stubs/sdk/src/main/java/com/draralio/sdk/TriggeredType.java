// Stand-in for the addon SDK: how a run was started.
package com.draralio.sdk;

public enum TriggeredType {
  MANUAL, SCHEDULED, API, TMS
}
