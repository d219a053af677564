/*
 * Mutable holder for the inputs of a single run, gathering plugin, driver session, element, test
 * data, environment and result id details into one object. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString, and with no final fields every field starts null until
 * it is set.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.KibbutzClassType;
import com.draralio.kibbutzrunner.request.hook.TestPlanHookDataRequest;
import com.draralio.sdk.TestCaseResult;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class RunRequest {
    private KibbutzClassType classType;
    private PluginDetailsRequest pluginDetails;
    private DriverSessionRequest driverSessionDetails;
    private Map<String, ElementPropertiesRequest> elementsDetailsMap;
    private Map<String, TestDataPropertiesRequest> testDataMap;
    private Map<String, KibbutzEnvironmentDataRequest> environmentData;
    private Map<String, KibbutzTestDataProfileRequest> testDataProfile;
    private Map<String, KibbutzTestDataSetRequest> testDataSet;
    /**
     * Boxed Boolean, so null is possible and is distinct from false.
     */
    private Boolean isConditionalStep;
    private String screenshotPath;
    private RunMetaDataRequest runMetaDataRequest;
    private String authHeader;
    private Long testPlanResultId;
    private Long environmentResultId;
    private Long testSuiteResultId;
    private TestCaseResult testCaseResult;
    private Map<String,String> testDataFunctionArguments;
    private List<TestPlanHookDataRequest> testPlanHookDataRequest;
    private String outputFilePath;
}
