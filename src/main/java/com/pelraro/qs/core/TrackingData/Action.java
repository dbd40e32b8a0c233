/*
 * Maps five interaction kinds to strings: Click, OnFocus and Scroll print in lowercase, while
 * Swipe and Scan keep their capital first letter.
 */
package com.pelraro.qs.core.TrackingData;

public enum Action {
  Click,
  OnFocus,
  Scroll,
  Swipe,
  Scan;
  public String toString() {
    switch (this) {
      case Click:
        return "click";
      case OnFocus:
        return "onfocus";
      case Scroll:
        return "scroll";
      case Swipe:
        return "Swipe";
      case Scan:
        return "Scan";
      default:
        return super.toString();
    }
  }
}
