/*
 * An environment's variables as a list of name and value pairs.
 */
package com.draralio.kibbutzrunner.request;

import java.util.List;

import lombok.Data;

@Data
public class KibbutzEnvironmentDataRequest {
    private List<VariableEntityRequest> variables;
}
