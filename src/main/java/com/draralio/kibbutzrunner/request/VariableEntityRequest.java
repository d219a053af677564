/*
 * One environment variable as a name and its string value.
 */
package com.draralio.kibbutzrunner.request;

import lombok.Data;

@Data
public class VariableEntityRequest {
    private String name;
    private String value;
}
