/*
 * Maps each SDK type to its fully qualified class name, exposed through a Lombok-generated
 * getClassName, so code can refer to these classes by a name string.
 */
package com.draralio.kibbutzrunner.enums;

import lombok.Getter;

@Getter
public enum SdkClass {
  UI_IDENTIFIER("com.draralio.sdk.Element"), TEST_DATA("com.draralio.sdk.TestData"), LOGGER("com.draralio.sdk.Logger"), RUN_TIME_DATA("com.draralio.sdk.RunTimeData"), ENVIRONMENT_DATA("com.draralio.sdk.EnvironmentData"), TEST_DATA_PROFILE("com.draralio.sdk.TestDataProfile"), TEST_DATA_SET("com.draralio.sdk.TestDataSet"), RUN_META_DATA("com.draralio.sdk.RunMetaData"), TEST_DATA_PARAMETER("com.draralio.sdk.TestDataParameter");

	private final String className;

	SdkClass(String className) {
		this.className = className;
	}

}
