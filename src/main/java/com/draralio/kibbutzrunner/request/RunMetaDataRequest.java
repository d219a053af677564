/*
 * Carries one run's metadata: the ad hoc flag, trigger type, run id, start time, triggering email
 * and test data id.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.TriggeredType;

import java.util.Date;

import lombok.Data;

@Data
public class RunMetaDataRequest {
    private Boolean isAdHocRun;
    private TriggeredType triggerType;
    private Long runId;
    private Date startTime;
    private String triggeredByEmail;
    private Long testDataId;
}
