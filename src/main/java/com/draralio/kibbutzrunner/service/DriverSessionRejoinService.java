/*
 * Builds a Selenium or Appium driver that attaches to a session already running on a remote server
 * instead of starting a new one. createDriverFromSession routes Android and iOS sessions to the
 * Appium path and every other type to the web path. Both paths wrap a command executor that
 * answers the new-session command with a local success reply carrying the existing session id, so
 * the driver constructor never asks the server for a session. Skipping that request also skips the
 * superclass's own handshake, so the executor fills its private codec fields by reflection and
 * registers extra commands. All other commands go to the server as usual.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.kibbutzrunner.enums.DriverSessionType;
import com.draralio.kibbutzrunner.request.DriverSessionRequest;

import io.appium.java_client.MobileCommand;
import io.appium.java_client.remote.AppiumCommandExecutor;
import io.appium.java_client.remote.AppiumW3CHttpCommandCodec;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.chrome.AddHasCasting;
import org.openqa.selenium.chrome.AddHasCdp;
import org.openqa.selenium.chromium.AddHasLaunchApp;
import org.openqa.selenium.chromium.AddHasNetworkConditions;
import org.openqa.selenium.chromium.AddHasPermissions;
import org.openqa.selenium.firefox.AddHasContext;
import org.openqa.selenium.firefox.AddHasExtensions;
import org.openqa.selenium.firefox.AddHasFullPageScreenshot;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.CommandInfo;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.DriverCommand;
import org.openqa.selenium.remote.ErrorCodes;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.codec.w3c.W3CHttpCommandCodec;
import org.openqa.selenium.remote.codec.w3c.W3CHttpResponseCodec;
import org.openqa.selenium.safari.AddHasDebugger;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class DriverSessionRejoinService {
    public RemoteWebDriver createDriverFromSession(DriverSessionRequest request) {
        log.info("Trying to re-join to existing agent session {}", request.getDriverSessionId());
        DriverSessionType driverSessionType = request.getDriverSessionType();
        return driverSessionType == DriverSessionType.ANDROID || driverSessionType == DriverSessionType.IOS ?
                createAppiumDriverFromSession(request) : createWebDriverFromSession(request);
    }

    private RemoteWebDriver createWebDriverFromSession(DriverSessionRequest request) {
        log.info("Trying to re-join to existing web driver session {}", request);
        final URL remoteServerURL = request.getRemoteServerUrl();
        final String remoteSessionId = request.getDriverSessionId();
        final DriverSessionType sessionType = request.getDriverSessionType();

        // The anonymous subclass's direct superclass is HttpCommandExecutor, so a single
        // getSuperclass call reaches its private codec fields.
        var executor = new org.openqa.selenium.remote.HttpCommandExecutor(remoteServerURL) {
            @Override
            public org.openqa.selenium.remote.Response execute(Command command) throws IOException {
                var response = new org.openqa.selenium.remote.Response();
                // Answer "new session" locally so the driver attaches to the existing remote session
                if(Objects.equals(command.getName(), DriverCommand.NEW_SESSION)) {
                    // The reply carries the existing session id, which the driver adopts for all
                    // later commands.
                    response.setSessionId(remoteSessionId);
                    response.setStatus(ErrorCodes.SUCCESS);
                    response.setState(ErrorCodes.SUCCESS_STRING);
                    // Capabilities are left empty because the real ones are never fetched from the
                    // server.
                    response.setValue(Collections.emptyMap());
                    try {
                        var commandCodecField = this.getClass().getSuperclass().getDeclaredField("commandCodec");
                        commandCodecField.setAccessible(true);
                        commandCodecField.set(this, new W3CHttpCommandCodec());
                        var responseCodecField = this.getClass().getSuperclass().getDeclaredField("responseCodec");
                        responseCodecField.setAccessible(true);
                        responseCodecField.set(this, new W3CHttpResponseCodec());
                        // Browser-specific commands are defined after the codecs are set, because
                        // defining a command registers it with the command codec.
                        Map<String, CommandInfo> additionalCommands = getExtraCommands(sessionType);
                        for (var entry : additionalCommands.entrySet()) {
                            defineCommand(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {
                       // A reflection failure is only logged; the success reply is still returned,
                       // so the driver is built with whatever codec state the executor has.
                       log.error("Failed to connect to web session {} , {}", remoteServerURL, remoteSessionId, e);
                    }
                } else {
                    // Every command except new session takes the normal HTTP path, using the
                    // codecs set above.
                    response = super.execute(command);
                }
                return response;
            }
        };
        // The RemoteWebDriver constructor issues the new-session command that the override above
        // answers; the driver is then stored in StateService for later steps.
        var driver = new RemoteWebDriver(executor, new DesiredCapabilities());
        StateService.getInstance().setRemoteWebDriver(driver);
        log.info("Re-joined to existing web driver session {}", remoteSessionId);
        return driver;
    }

    private RemoteWebDriver createAppiumDriverFromSession(DriverSessionRequest request) {
        log.info("Trying to re-join to existing appium driver session {}", request.getDriverSessionId());
        final URL remoteServerURL = request.getRemoteServerUrl();
        final String remoteSessionId = request.getDriverSessionId();
        // Starts from Appium's command repository, which the new-session branch below defines
        // again on the freshly set Appium codec.
        var executor = new AppiumCommandExecutor(MobileCommand.commandRepository, remoteServerURL) {
            @Override
            public org.openqa.selenium.remote.Response execute(Command command) {
                var response = new org.openqa.selenium.remote.Response();
                // Answer "new session" locally so the driver attaches to the existing remote session
                if(Objects.equals(command.getName(), DriverCommand.NEW_SESSION)) {
                    response.setSessionId(remoteSessionId);
                    response.setStatus(ErrorCodes.SUCCESS);
                    response.setState(ErrorCodes.SUCCESS_STRING);
                    response.setValue(Collections.emptyMap());
                    try {
                        // The anonymous class extends AppiumCommandExecutor, which extends
                        // HttpCommandExecutor, so two getSuperclass calls are needed to reach the
                        // private fields.
                        var httpCommandExecutorSuperType = this.getClass().getSuperclass().getSuperclass();
                        var commandCodecField = httpCommandExecutorSuperType.getDeclaredField("commandCodec");
                        commandCodecField.setAccessible(true);
                        commandCodecField.set(this, new AppiumW3CHttpCommandCodec());
                        var responseCodecField = httpCommandExecutorSuperType.getDeclaredField("responseCodec");
                        responseCodecField.setAccessible(true);
                        responseCodecField.set(this, new W3CHttpResponseCodec());
                        // Reads the executor's own additional commands instead of a per-browser
                        // list, so each Appium command given to the constructor is defined on the
                        // new codec.
                        var additionalCommandsField = httpCommandExecutorSuperType.getDeclaredField("additionalCommands");
                        additionalCommandsField.setAccessible(true);
                        Map<String, CommandInfo> additionalCommands = (Map<String, CommandInfo>) additionalCommandsField.get(this);
                        for (var entry : additionalCommands.entrySet()) {
                            defineCommand(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {
                        log.error("Failed to connect to session {} , {}", remoteServerURL, remoteSessionId, e);
                    }
                } else {
                    // Other commands use the superclass path with the Appium codec set above.
                    response = super.execute(command);
                }
                return response;
            }
        };
        RemoteWebDriver appiumDriver;
        // The final throw covers any session type other than ANDROID or IOS reaching this method.
        if (request.getDriverSessionType() == DriverSessionType.ANDROID) {
            log.info("Creating remote android driver");
            appiumDriver = new io.appium.java_client.android.AndroidDriver(executor, new DesiredCapabilities());
        } else if (request.getDriverSessionType() == DriverSessionType.IOS) {
            log.info("Creating remote ios driver");
            appiumDriver = new io.appium.java_client.ios.IOSDriver(executor, new DesiredCapabilities());
        }
        else throw new RuntimeException("Failed to rejoin to appium session");
        log.info("Re-joined to existing appium session {}", remoteSessionId);
        return appiumDriver;
    }

    /**
     * Chrome and Edge get the shared Chromium commands plus their own, while Firefox and Safari
     * get only their own. A type with no case gets an empty map, and a null type throws
     * NullPointerException from the switch. A later putAll replaces an earlier entry with the same
     * command name.
     */
    private static Map<String, CommandInfo> getExtraCommands(DriverSessionType driverSessionType) {
        Map<String, CommandInfo> extraCommands = new HashMap<>();
        switch (driverSessionType) {
            case CHROME -> {
                extraCommands.putAll(getChromiumDriverExtraCommands());
                extraCommands.putAll(getChromeDriverExtraCommands());
            }

            case EDGE -> {
                extraCommands.putAll(getChromiumDriverExtraCommands());
                extraCommands.putAll(getEdgeDriverExtraCommands());
            }

            case FIREFOX ->
                extraCommands.putAll(getFirefoxDriverExtraCommands());

            case SAFARI ->
                extraCommands.putAll(getSafariDriverExtraCommands());
        }
        // Wrapped as unmodifiable, so callers can only read the entries.
        return Collections.unmodifiableMap(extraCommands);
    }

    /**
     * Collectors.toUnmodifiableMap throws IllegalStateException on a duplicate key, so the sources
     * merged in each helper must use distinct command names.
     */
    private static Map<String, CommandInfo> getChromiumDriverExtraCommands() {
        return Stream.of(new AddHasNetworkConditions().getAdditionalCommands(),
                        new AddHasPermissions().getAdditionalCommands(),
                        new AddHasLaunchApp().getAdditionalCommands())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private static Map<String, CommandInfo> getChromeDriverExtraCommands() {
        return Stream.of(new AddHasCasting().getAdditionalCommands(),
                        new AddHasCdp().getAdditionalCommands())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Uses the Edge package's casting and CDP command sources, not the Chrome ones imported at the
     * top.
     */
    private static Map<String, CommandInfo> getEdgeDriverExtraCommands() {
        return Stream.of(new org.openqa.selenium.edge.AddHasCasting().getAdditionalCommands(),
                        new org.openqa.selenium.edge.AddHasCdp().getAdditionalCommands())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private static Map<String, CommandInfo> getFirefoxDriverExtraCommands() {
        return Stream.of(new AddHasContext().getAdditionalCommands(),
                        new AddHasExtensions().getAdditionalCommands(),
                        new AddHasFullPageScreenshot().getAdditionalCommands())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Uses the Safari permissions class, which is distinct from the Chromium one in the Chromium
     * helper.
     */
    private static Map<String, CommandInfo> getSafariDriverExtraCommands() {
        return Stream.of(new org.openqa.selenium.safari.AddHasPermissions().getAdditionalCommands(),
                        new AddHasDebugger().getAdditionalCommands())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
