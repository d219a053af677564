// Stand-in for the addon SDK: sends an email and tells whether it was sent.
package com.draralio.sdk;

public interface Email {
  boolean send(String recipient, String subject, String body) throws Exception;
}
