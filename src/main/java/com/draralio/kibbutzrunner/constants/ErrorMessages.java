/*
 * Holds fixed user-facing error texts as interface constants, for an element lookup that failed
 * within the wait time and for a browser that is no longer reachable.
 */
package com.draralio.kibbutzrunner.constants;

public interface ErrorMessages {
  String ELEMENT_NOT_FOUND = "Element is not available on the page or didn't load with in given wait time. This could also be because of element being in a different iframe.";
  String BROWSER_UNREACHABLE = "Unable to perform action. The Web Browser has been closed in a previous step or crashed unexpectedly";

}
