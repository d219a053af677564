/*
 * Attaches a Selenium RemoteWebDriver to objects through their field named driver. process rejoins
 * an existing browser session only when the run request carries driver session details with the
 * rejoin flag set. It then writes the driver to the executor instance and records it in
 * StateService. setDriverToInstance later copies that recorded driver into other objects, so it
 * depends on whatever process stored.
 */
package com.draralio.kibbutzrunner.processor.fields;

import com.draralio.kibbutzrunner.request.DriverSessionRequest;
import com.draralio.kibbutzrunner.service.DriverSessionRejoinService;
import com.draralio.kibbutzrunner.service.StateService;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class DriverAnnotationProcessor {

  private final DriverSessionRejoinService driverSessionRejoinService;

  /**
   * Every target object must declare or inherit a field with exactly this name, or the reflective
   * write throws.
   */
  protected static final String DRIVER_FIELD_NAME = "driver";

  public void process() throws IllegalAccessException {
    log.info("Initiating driver annotation processor");
    StateService stateService = StateService.getInstance();
    Object instance = stateService.getAddonExecutorInstance();
    DriverSessionRequest session = stateService.getRunRequest().getDriverSessionDetails();
    if (session != null && session.getReJoinSession()) {
      RemoteWebDriver driver = driverSessionRejoinService.createDriverFromSession(session);
      FieldUtils.writeField(instance, DRIVER_FIELD_NAME, driver, true);
      StateService.getInstance().setRemoteWebDriver(driver);
      return;
    }
    log.info("Driver session not rejoined");
  }

  public void setDriverToInstance(Object instance) throws IllegalAccessException {
    log.info("Setting remote web driver to given instance");
    RemoteWebDriver driver = StateService.getInstance().getRemoteWebDriver();
    FieldUtils.writeField(instance, DRIVER_FIELD_NAME, driver, true);
  }

}
