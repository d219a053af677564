/*
 * Sends one email through the cloud API for an addon and reports whether it went out. The addon
 * calls send, which builds a JSON body of recipient, subject and body and posts it with the run
 * request's auth header taken from the shared StateService. It then reads the reply back as an
 * EmailResponse and returns its sent flag.
 */
package com.draralio.kibbutzrunner.entity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.EmailResponse;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.Email;

import java.io.IOException;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class EmailSender implements Email {

  /**
   * A reply that cannot be read as an EmailResponse reads as not sent.
   */
  public boolean send(String recipient, String subject, String body) throws IOException {
    log.info("Sending email to {}", recipient);
    // StateService must hold the run request before send is called, because its auth header is
    // read here without a null check.
    String authHeader = StateService.getInstance().getRunRequest().getAuthHeader();
    // Map.of rejects null values, so a null recipient, subject or body throws NullPointerException
    // before any request is made.
    Map<String, String> email = Map.of("to", recipient, "subject", subject, "body", body);
    HttpResponse<EmailResponse> response = new HttpClient().post(CloudApiUrlBuilder.getEmailsURI(), email,
      new TypeReference<EmailResponse>() {
      }, authHeader);
    EmailResponse emailResponse = response.getResponseEntity() == null ? new EmailResponse() : response.getResponseEntity();
    log.info("Email response {}", emailResponse);
    return emailResponse.getSent();
  }
}
