/*
 * One plugin parameter: the addon field to fill, the reference naming its data, and its type.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;

import lombok.Data;

@Data
public class KibbutzPluginNlpParameterRequest {
    private String name;
    private String reference;
    private KibbutzNLPParameterType type;
}
