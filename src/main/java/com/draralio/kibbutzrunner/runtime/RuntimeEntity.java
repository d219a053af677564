/*
 * A runtime variable's name and value, together with the session it belongs to.
 */
package com.draralio.kibbutzrunner.runtime;

import lombok.Data;

@Data
public class RuntimeEntity {
    private String name;
    private String value;
    private String sessionId;
}
