/*
 * Turns a failure raised during a run into an error code and an error message, both written
 * through a ResultOutputWriter the handler creates for itself. The exception's type picks the
 * branch, tested top to bottom, so the first matching instanceof test decides which pair is
 * recorded. Anything that matches no Selenium or argument case falls through to a generic
 * test-engine code with the exception's own message.
 */
package com.draralio.kibbutzrunner.exceptions;

import com.draralio.kibbutzrunner.constants.ErrorCodes;
import com.draralio.kibbutzrunner.constants.ErrorMessages;
import com.draralio.kibbutzrunner.output.ResultOutputWriter;

import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.UnsupportedCommandException;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.UnreachableBrowserException;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class RunnerExceptionHandler {

    private final ResultOutputWriter resultOutputWriter = new ResultOutputWriter();

    /**
     * Joined to the driver's text with " - " for session and other WebDriver failures, giving
     * messages such as "Unable to perform specified action on current page - <driver text>".
     */
    private static final String PREFIX = "Unable to perform specified action on current page";

    public void handleException(Throwable e) {
        log.info("Handling exception", e);
        // Selenium's TimeoutException, UnreachableBrowserException, SessionNotCreatedException and
        // UnsupportedCommandException all extend WebDriverException, so these specific checks must
        // stay above the general WebDriverException branch or they would never be reached.
        if (e instanceof TimeoutException) {
            resultOutputWriter.writeErrorCodeToFile(ErrorCodes.ELEMENT_TIMEOUT);
            resultOutputWriter.writeErrorMessageToFile(ErrorMessages.ELEMENT_NOT_FOUND);
        } else if (e instanceof UnreachableBrowserException) {
            resultOutputWriter.writeErrorCodeToFile(ErrorCodes.UNREACHABLE_BROWSER);
            resultOutputWriter.writeErrorMessageToFile(ErrorMessages.BROWSER_UNREACHABLE);
        } else if (e instanceof IllegalArgumentException) {
            resultOutputWriter.writeErrorCodeToFile(ErrorCodes.ASSERT_ERROR);
            resultOutputWriter.writeErrorMessageToFile(e.getMessage());
        } else if (e instanceof SessionNotCreatedException) {
            resultOutputWriter.writeErrorCodeToFile(ErrorCodes.NO_SUCH_SESSION_EXCEPTION);
            resultOutputWriter.writeErrorMessageToFile(PREFIX + " - " + e.getMessage());
        } else if (e instanceof UnsupportedCommandException && e.getMessage().contains("has already finished")) {
                resultOutputWriter.writeErrorCodeToFile(ErrorCodes.NO_SUCH_SESSION_EXCEPTION);
                resultOutputWriter.writeErrorMessageToFile(PREFIX + " - " + e.getMessage());
        } else if (e instanceof WebDriverException) {
                resultOutputWriter.writeErrorMessageToFile(PREFIX + " - " + e.getMessage());
                resultOutputWriter.writeErrorCodeToFile(ErrorCodes.WEBDRIVER_EXCEPTION);
        } else {
            resultOutputWriter.writeErrorCodeToFile(ErrorCodes.TEST_ENGINE_EXCEPTION);
            resultOutputWriter.writeErrorMessageToFile(e.getMessage());
        }
    }
}
