/*
 * Starts one chromedriver process and one browser session when the class first loads, and every
 * test in the JVM shares them. A shutdown hook quits the session and then stops the driver
 * process. open loads a page into that session, and session describes the same session for a run
 * request.
 */
package com.draralio.kibbutzrunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A real headless chromium session on Debian's chromedriver, started on a free loopback port and
 * opened as the agent opens it, before the runner is asked to rejoin it.
 */
final class Browser {

  static final URL url;
  static final RemoteWebDriver driver;

  static {
    try {
      int port;
      // Binding port 0 asks the OS for a free port, and closing the socket releases the port so
      // chromedriver can bind it.
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      Process chromedriver = new ProcessBuilder("chromedriver", "--port=" + port)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Polls until chromedriver accepts connections. There are 101 connect attempts with 100 ms
      // sleeps between them, about ten seconds, before the last connect error is rethrown.
      for (int attempt = 0; ; attempt++) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
          break;
        } catch (IOException notYet) {
          if (attempt == 100) {
            throw notYet;
          }
          Thread.sleep(100);
        }
      }
      url = URI.create("http://127.0.0.1:" + port).toURL();
      // --force-device-scale-factor=2 makes screenshots twice the viewport's CSS size in pixels,
      // which the OCR test in CloudFieldsTest measures.
      driver = new RemoteWebDriver(url, new ChromeOptions().setBinary("/usr/bin/chromium")
        .addArguments("--headless", "--no-sandbox", "--disable-gpu", "--window-size=800,600", "--force-device-scale-factor=2"));
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        driver.quit();
        chromedriver.destroy();
      }));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  static void open(String html) {
    // Only spaces are percent-encoded, so the HTML passed here must not need other escaping, such
    // as for # or %.
    driver.get("data:text/html," + html.replace(" ", "%20"));
  }

  /** The run request's driverSessionDetails for this session. */
  static Map<String, Object> session(String type) {
    // The URL and session id let the runner attach to this already open session, with
    // reJoinSession set to true.
    return Map.of("remoteServerUrl", url.toString(), "driverSessionId", driver.getSessionId().toString(),
      "driverSessionType", type, "reJoinSession", true);
  }
}
