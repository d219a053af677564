/*
 * Extends the SDK mailbox so that getMessages first checks the configured address and then fetches
 * its messages over HTTP from a cloud API URL. The address must be non-blank and end with the mail
 * host suffix before any request is made. The request carries the auth header of the current run,
 * read from the StateService singleton, so a run request must be set there first. Any status other
 * than 200 OK becomes a checked exception.
 */
package com.draralio.kibbutzrunner.entity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.kibbutzrunner.http.CloudApiUrlBuilder;
import com.draralio.kibbutzrunner.http.HttpClient;
import com.draralio.kibbutzrunner.http.HttpResponse;
import com.draralio.kibbutzrunner.service.StateService;
import com.draralio.sdk.MailboxMessage;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;

@Log4j2
public class Mailbox extends com.draralio.sdk.Mailbox {

  public List<MailboxMessage> getMessages() throws Exception {
    validateEmailAddress(this.getEmail());
    return fetchMailboxAliasMessages(this.getEmail());
  }

  private List<MailboxMessage> fetchMailboxAliasMessages(String mailboxAlias) throws Exception {
    log.info("Fetching mailbox aliases for {}", mailboxAlias);
    String url = CloudApiUrlBuilder.getMailboxAliasMessagesURI(mailboxAlias);
    String authHeader = StateService.getInstance().getRunRequest().getAuthHeader();
    // The anonymous TypeReference subclass keeps the List<MailboxMessage> generic type so the body
    // can be deserialized into message objects.
    HttpResponse<List<MailboxMessage>> response = new HttpClient().get(url, new TypeReference<List<MailboxMessage>>() {
    }, authHeader);
    if (response.getStatusCode() != HttpStatus.OK.value()) {
      log.error("Error while fetching Messages");
      throw new Exception("Error while fetching Messages");
    }
    return response.getResponseEntity();
  }

  private void validateEmailAddress(String email) throws Exception {
    if (email == null || email.isBlank()) {
      throw new Exception("Email shouldn't be Blank, Please set email before calling getMessages()");
    } else if (!email.endsWith("mb.mailhost.example")) {
      throw new Exception("Please provide valid Acme MailboxAlias(Mailbox field in Addon will work only for MailboxAlias.)");
    }

  }
}
