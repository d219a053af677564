/*
 * Pairs a UI identifier definition string with a FindByType value as a Lombok data holder.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.FindByType;

import lombok.Data;

@Data
public class ElementPropertiesRequest {

    private String  uiIdentifierDefinition;
    private FindByType findByType;
    
}
