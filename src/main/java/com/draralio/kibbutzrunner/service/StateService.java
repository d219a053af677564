/*
 * Holds run-wide state in one static instance: the run request, the Selenium driver and reflected
 * addon classes. Other services read it through getInstance.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.kibbutzrunner.request.RunRequest;

import lombok.Data;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.springframework.stereotype.Service;

@Service
@Data
public class StateService {

	private StateService() {
	}

    private static StateService _instance = null;

	/**
	 * The instance is created on the first call and reused afterwards, so values set by one caller
	 * are seen by every later caller.
	 */
	public static StateService getInstance() {

		if (_instance == null) {
			_instance = new StateService();
		}

		return _instance;
	}

    private Class<?> addonExecutorClass;
    private Object addonExecutorInstance;
    private Class<?> uiIdentifierClass;
    private Class<?> testDataClass;
    private Class<?> loggerClass;
    private Class<?> runTimeDataClass;
    private Class<?> environmentDataClass;
    private Class<?> testDataProfileClass;
    private Class<?> testDataSetClass;
    private Class<?> runMetaDataClass;
    private Class<?> testDataParameterClass;
    private RunRequest runRequest;
    private RemoteWebDriver remoteWebDriver;
}
