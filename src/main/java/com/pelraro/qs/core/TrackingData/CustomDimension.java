/*
 * toInt maps ClientID to 1 and OtherID to 3, and no current constant reaches the 0 default.
 */
package com.pelraro.qs.core.TrackingData;

public enum CustomDimension {
  ClientID,
  OtherID;

  public int toInt() {
    switch (this) {
      case ClientID:
        return 1;
      case OtherID:
        return 3;
      default:
        return 0;
    }
  }
}
