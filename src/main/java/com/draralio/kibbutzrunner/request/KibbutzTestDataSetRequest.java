/*
 * A named test data set whose params JSON is read by JSONObjectDeserializer, so it arrives as a
 * JSONObject rather than a Jackson bean.
 */
package com.draralio.kibbutzrunner.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.draralio.kibbutzrunner.service.utility.JSONObjectDeserializer;

import lombok.Data;

import org.json.JSONObject;

@Data
public class KibbutzTestDataSetRequest {
    private String name;
    @JsonDeserialize(using = JSONObjectDeserializer.class)
    private JSONObject params;
}
