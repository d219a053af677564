// Stand-in for the addon SDK: what is known of the run that the step belongs to.
package com.draralio.sdk;

import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class RunMetaData {
  private final Boolean isAdHocRun;
  private final TriggeredType triggerType;
  private final Long runId;
  private final Date startTime;
  private final String triggeredByEmail;
  private final Long testDataId;
}
