/*
 * A test NLP step addon whose behaviour each test chooses by setting the static step before a run.
 * The runner fills the instance's fields and calls execute. execute hands the whole instance to
 * step, which can read the injected fields and set the messages, and its string is the step's
 * result.
 */
package com.draralio.kibbutzrunner;

import com.draralio.sdk.AI;
import com.draralio.sdk.Element;
import com.draralio.sdk.Email;
import com.draralio.sdk.EnvironmentData;
import com.draralio.sdk.Logger;
import com.draralio.sdk.Mailbox;
import com.draralio.sdk.OCR;
import com.draralio.sdk.RunMetaData;
import com.draralio.sdk.RunResult;
import com.draralio.sdk.RunTimeData;
import com.draralio.sdk.RuntimeDataProvider;
import com.draralio.sdk.SuiteResult;
import com.draralio.sdk.TestCaseResult;
import com.draralio.sdk.TestData;
import com.draralio.sdk.TestDataProfile;
import com.draralio.sdk.TestDataSet;
import com.draralio.sdk.TestMachineResult;
import com.draralio.sdk.TestStepResult;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * An NLP step addon for the tests, with every field that the runner fills: execute() runs the
 * step that the test set.
 */
public class NlpAddon {

  /**
   * The addon itself is passed in so that a test's lambda can inspect the injected fields and
   * write successMessage or errorMessage.
   */
  interface Step {
    String run(NlpAddon addon) throws Exception;
  }

  /**
   * Being static, this is shared by every instance and must be set before the runner calls
   * execute; while it is null, execute throws NullPointerException.
   */
  static Step step;

  RemoteWebDriver driver;
  RunMetaData runMetaData;
  final Logger logger = new Logger();
  String successMessage;
  String errorMessage;
  Element element;
  TestData testData;
  EnvironmentData environment;
  TestDataProfile profile;
  TestDataSet dataSet;
  @com.draralio.sdk.annotation.RunTimeData
  RunTimeData runTimeData;
  @com.draralio.sdk.annotation.RunTimeDataProvider
  RuntimeDataProvider runtimeDataProvider;
  @com.draralio.sdk.annotation.Email
  Email email;
  @com.draralio.sdk.annotation.Mailbox
  Mailbox mailbox;
  @com.draralio.sdk.annotation.OCR
  OCR ocr;
  @com.draralio.sdk.annotation.AI
  AI ai;
  @com.draralio.sdk.annotation.RunResult
  RunResult runResult;
  @com.draralio.sdk.annotation.TestMachineResult
  TestMachineResult machineResult;
  @com.draralio.sdk.annotation.SuiteResult
  SuiteResult suiteResult;
  @com.draralio.sdk.annotation.TestCaseResult
  TestCaseResult testCaseResult;
  @com.draralio.sdk.annotation.TestStepResult
  TestStepResult stepResult;

  /**
   * Whatever the step returns, or throws, passes straight through to the runner.
   */
  public String execute() throws Exception {
    return step.run(this);
  }
}
