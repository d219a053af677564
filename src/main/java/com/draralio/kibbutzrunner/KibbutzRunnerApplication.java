/*
 * Boots the Spring context, hands it to a KibbutzRunner and runs that runner with the first
 * command-line argument. The JVM is then ended explicitly, with exit code 0 on success or 1 on any
 * exception.
 */
package com.draralio.kibbutzrunner;

import com.draralio.kibbutzrunner.runner.KibbutzRunner;

import lombok.extern.log4j.Log4j2;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@Log4j2
@SpringBootApplication
public class KibbutzRunnerApplication {

  public static void main(String[] args) {
    try {
      // args[0] is read before Spring starts, so launching with no arguments throws here and exits
      // with code 1.
      log.info("Starting kibbutz runner application with args {}", args[0]);
      ConfigurableApplicationContext context = SpringApplication.run(KibbutzRunnerApplication.class, args);
      KibbutzRunner kibbutzRunner = new KibbutzRunner(context);
      kibbutzRunner.run(args[0]);
      log.info("Kibbutz runner Application ended successfully");
      System.exit(0);
    } catch (Exception e) {
      log.error("The sky is falling end of the world exception {}", e.getMessage(), e);
      System.exit(1);
    }
  }
}
