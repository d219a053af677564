package com.draralio.kibbutzrunner.request;

import com.fasterxml.jackson.annotation.JsonRawValue;

import lombok.Data;

import org.json.JSONObject;

@Data
public class AlphaRequest {
    private String action;
    // Written as the JSONObject's own JSON text, not as a bean.
    @JsonRawValue
    private JSONObject context;
}
