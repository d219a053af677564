// Stand-in for the addon SDK: the AI service that an addon can ask.
package com.draralio.sdk;

public interface AI {
  String invokeAI(AIRequest request);
}
