/*
 * Describes the driver session to use by remote URL, session id and type; reJoinSession starts as
 * true.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.DriverSessionType;

import java.net.URL;

import lombok.Data;

@Data
public class DriverSessionRequest {
    private URL remoteServerUrl;
    private String driverSessionId;
    private DriverSessionType driverSessionType;
    private Boolean reJoinSession = true;

}
