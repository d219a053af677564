/*
 * Lombok-generated bean that carries a single test data value as a string.
 */
package com.draralio.kibbutzrunner.request;

import lombok.Data;

@Data
public class TestDataPropertiesRequest {
    private String testDataValue;
}
