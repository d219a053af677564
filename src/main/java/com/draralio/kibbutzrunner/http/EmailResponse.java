/*
 * Mutable holder for the outcome of sending an email, with Lombok accessors; sent starts false.
 */
package com.draralio.kibbutzrunner.http;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EmailResponse {
    String messageId;
    Boolean sent = false;
    int responseCode;
    String responseMessage;
}
