// Stand-in for the addon SDK: a mailbox address whose received emails an addon reads.
package com.draralio.sdk;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Mailbox {
  private String email;

  public abstract List<MailboxMessage> getMessages() throws Exception;
}
