package com.draralio.kibbutzrunner.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * ElementLocatorService builds the locator from the id, not from the constant.
 */
@Getter
@RequiredArgsConstructor
public enum FindByType {
  ID(1), NAME(2), CLASS_NAME(3), CSS_SELECTOR(4), TAG_NAME(5), XPATH(6), ACCESSIBILITY_ID(7), LINK_TEXT(8),
  PARTIAL_LINK_TEXT(9), IOS_NS_PREDICATE_STRING(10), IOS_CLASS_CHAIN(11), JS_PATH(12), ANDROID_RESOURCE_ID(13);

  private final int id;
}
