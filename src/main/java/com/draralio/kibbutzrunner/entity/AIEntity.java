/*
 * Implements the SDK's AI contract by forwarding each request to AlphaCommunicationService and
 * returning the reply as a string; an IOException is rethrown unchecked as a RuntimeException.
 */
package com.draralio.kibbutzrunner.entity;

import com.draralio.kibbutzrunner.service.AlphaCommunicationService;
import com.draralio.sdk.AI;
import com.draralio.sdk.AIRequest;

import java.io.IOException;

public class AIEntity implements AI {

  final AlphaCommunicationService alphaCommunicationService = new AlphaCommunicationService();

  public String invokeAI(AIRequest request) {
    try {
      return alphaCommunicationService.invokeKibbutzAi(request).toString();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

}
