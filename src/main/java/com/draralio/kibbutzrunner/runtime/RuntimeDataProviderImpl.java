/*
 * Adapts the SDK's RuntimeDataProvider interface to this runner's service by delegating each call
 * to a freshly constructed RuntimeDataProvider; a new instance serves because that class keeps no
 * fields and reads the run from StateService.
 */
package com.draralio.kibbutzrunner.runtime;

import com.draralio.sdk.ExecutionHierarchy;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class RuntimeDataProviderImpl implements com.draralio.sdk.RuntimeDataProvider {

    @Override
    public String getRuntimeData(String key) throws Exception {
        log.info("Getting runtime data for {}", key);
        var runtimeDataProvider = new RuntimeDataProvider();
        return runtimeDataProvider.getRuntimeData(key);
    }

    @Override
    public String getRuntimeData(String key, ExecutionHierarchy hierarchy) throws Exception {
        log.info("Getting runtime data for {} hierarchy {}", key, hierarchy);
        var runtimeDataProvider = new RuntimeDataProvider();
        return runtimeDataProvider.getRuntimeData(key, hierarchy);
    }
}
