// Stand-in for the addon SDK: one email received in a mailbox.
package com.draralio.sdk;

import lombok.Data;

@Data
public class MailboxMessage {
  private String messageId;
  private String to;
  private String subject;
  private String body;
}
