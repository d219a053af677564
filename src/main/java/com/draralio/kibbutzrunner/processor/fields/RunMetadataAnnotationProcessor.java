/*
 * Sets the executor instance's field named runMetaData from the run request's metadata, and writes
 * null when the request carries none.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.request.RunMetaDataRequest;
import com.draralio.kibbutzrunner.request.RunRequest;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.TriggeredType;

import java.lang.reflect.Constructor;
import java.util.Date;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class RunMetadataAnnotationProcessor {

  public void process() throws Exception {
    log.info("Initiating runMetaData annotation processor");
    StateService stateService = StateService.getInstance();
    Object instance = stateService.getAddonExecutorInstance();
    RunRequest request = stateService.getRunRequest();
    RunMetaDataRequest runMetaDataRequest = request.getRunMetaDataRequest();
    Object object = runMetaDataRequest == null ? null : getRunMetadataInstance(runMetaDataRequest);
    FieldUtils.writeField(instance, "runMetaData", object, true);
  }

  private Object getRunMetadataInstance(RunMetaDataRequest metaData) throws Exception {
    Class<?> runMetaDataClass = StateService.getInstance().getRunMetaDataClass();
    // The run metadata class needs a constructor with exactly these six parameter types in this
    // order; the arguments below match them position by position.
    Constructor<?> constructor = runMetaDataClass.getDeclaredConstructor(Boolean.class, TriggeredType.class, Long.class, Date.class, String.class, Long.class);
    // The trigger type is converted by name, so the request's value must print as a constant name
    // that exists in the SDK TriggeredType, or valueOf throws IllegalArgumentException.
    return constructor.newInstance(metaData.getIsAdHocRun(), TriggeredType.valueOf(metaData.getTriggerType().toString()), metaData.getRunId(), metaData.getStartTime(), metaData.getTriggeredByEmail(), metaData.getTestDataId());
  }

}
