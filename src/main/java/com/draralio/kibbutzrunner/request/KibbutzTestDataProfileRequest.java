/*
 * A test data profile as its ordered list of named data sets.
 */
package com.draralio.kibbutzrunner.request;

import java.util.List;

import lombok.Data;

@Data
public class KibbutzTestDataProfileRequest {
    private List<TestDataSetRequest> testDataSets;
}
