/*
 * Runs after an addon step and hands each runtime variable the addon left in its annotated fields
 * to RuntimeDataProvider for storage. Both the addon class and its live instance come from the
 * shared StateService, so both must be set before saveRunTimeData is called.
 */
package com.draralio.kibbutzrunner.runtime;

import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.annotation.RunTimeData;

import java.lang.reflect.Field;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

/**
 * Stores the runtime variables that the addon set in its RunTimeData-annotated fields.
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class RuntimeDataProcessor {

    private final RuntimeDataProvider runtimeDataProvider;

    public void saveRunTimeData() throws Exception {
        log.info("Saving runtime data of addon nlp step");
        StateService stateService = StateService.getInstance();
        Object instance = stateService.getAddonExecutorInstance();
        // getDeclaredFields returns only the fields declared on the addon class itself, so an
        // annotated field inherited from a superclass is not read.
        for (Field field : stateService.getAddonExecutorClass().getDeclaredFields()) {
            if (field.getAnnotation(RunTimeData.class) != null) {
                // With forceAccess true, readField also reads private fields. A field that is
                // annotated but holds something other than an SDK RunTimeData throws
                // ClassCastException here.
                var runTimeData = (com.draralio.sdk.RunTimeData) FieldUtils.readField(field, instance, true);
                // A variable the addon left without a name is not stored.
                if (runTimeData != null && runTimeData.getName() != null) {
                    runtimeDataProvider.storeRuntimeVariable(runTimeData.getName(), runTimeData.getValue());
                }
            }
        }
    }
}
