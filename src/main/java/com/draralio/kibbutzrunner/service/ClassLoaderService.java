/*
 * Loads an addon's classes by name for the run held in StateService and stores them back there. It
 * loads the SDK classes the addon type needs, then the addon's executor class, then creates one
 * instance of it. The steps must run in that order, since the instance is created from the class
 * stored by the step before. A missing class name aborts the sequence with ClassNotFoundException
 * and leaves the classes loaded so far in StateService.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.kibbutzrunner.enums.KibbutzClassType;
import com.draralio.kibbutzrunner.enums.SdkClass;
import com.draralio.kibbutzrunner.request.RunRequest;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@NoArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
public class ClassLoaderService {

    public void loadAddonClasses() throws Exception {
        log.info("Loading addon classes");

        final RunRequest runRequest = StateService.getInstance().getRunRequest();
        loadSdkClasses(runRequest.getClassType());
        loadAddonExecutorClass(runRequest.getPluginDetails().getFullyQualifiedName());
        initExecutorInstance();
    }

    private  void loadSdkClasses(KibbutzClassType classType) throws ClassNotFoundException {
        log.info("Loading SDK classes for {}", classType);
        // A class type with no case here loads no SDK classes and carries on; a null class type
        // throws NullPointerException from the switch itself.
        switch (classType) {
            case NLP:
                loadNlpSdkClasses();
                break;
            case TEST_DATA_FUNCTION:
                loadTestDataFunctionSdkClasses();
                break;
            case TEST_PLAN_HOOK:
                loadPostPlanHookSdkClasses();
                break;
        }
    }

    // For NLP addons
    private void loadNlpSdkClasses() throws ClassNotFoundException {
        log.info("Loading NLP classes");
        final StateService stateService = StateService.getInstance();
        stateService.setUiIdentifierClass(loadClass(SdkClass.UI_IDENTIFIER.getClassName()));
        stateService.setTestDataClass(loadClass(SdkClass.TEST_DATA.getClassName()));
        stateService.setLoggerClass(loadClass(SdkClass.LOGGER.getClassName()));
        stateService.setRunTimeDataClass(loadClass(SdkClass.RUN_TIME_DATA.getClassName()));
        stateService.setEnvironmentDataClass(loadClass(SdkClass.ENVIRONMENT_DATA.getClassName()));
        stateService.setTestDataProfileClass(loadClass(SdkClass.TEST_DATA_PROFILE.getClassName()));
        stateService.setTestDataSetClass(loadClass(SdkClass.TEST_DATA_SET.getClassName()));
        stateService.setRunMetaDataClass(loadClass(SdkClass.RUN_META_DATA.getClassName()));
    }

    // For test data function addons
    private void loadTestDataFunctionSdkClasses() throws ClassNotFoundException {
        log.info("Loading test data function classes");
        final StateService stateService = StateService.getInstance();
        stateService.setTestDataParameterClass(loadClass(SdkClass.TEST_DATA_PARAMETER.getClassName()));
    }

    // For test plan hook addons
    private void loadPostPlanHookSdkClasses() throws ClassNotFoundException {
        log.info("Loading post plan hook classes");
        final StateService stateService = StateService.getInstance();
        // Test plan hook addons need only the test data class, the same class the NLP set loads.
        stateService.setTestDataClass(loadClass(SdkClass.TEST_DATA.getClassName()));
    }

    private void loadAddonExecutorClass(String executionClassFQN) throws ClassNotFoundException {
        log.info("Loading addon executor class");
        final StateService stateService = StateService.getInstance();
        stateService.setAddonExecutorClass(loadClass(executionClassFQN));
    }

    private void initExecutorInstance() throws Exception {
        log.info("Creating addon executor instance");
        final StateService stateService = StateService.getInstance();

        final Class<?> aClass = stateService.getAddonExecutorClass();
        // Needs a no-argument constructor that is accessible from here; otherwise the reflective
        // exception propagates and no instance is stored.
        final Object instance = aClass.getDeclaredConstructor().newInstance();
        stateService.setAddonExecutorInstance(instance);
    }

    private Class<?> loadClass(String className) throws ClassNotFoundException {
        // Class.forName searches this class's loader and initializes the class, so static
        // initializers in addon or SDK classes run at this point.
        return Class.forName(className);
    }
}
