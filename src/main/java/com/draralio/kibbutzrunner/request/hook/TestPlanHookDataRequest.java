/*
 * One test plan hook value paired with the parameter it fills, which the nested Parameter names
 * and types.
 */
package com.draralio.kibbutzrunner.request.hook;

import com.draralio.kibbutzrunner.enums.TestPlanHookParameterType;

import lombok.Data;

@Data
public class TestPlanHookDataRequest {
    private String value;
    private Parameter parameter;

    @Data
    public static class Parameter {
        private String name;
        private TestPlanHookParameterType type;
    }
}
