/*
 * Maps the two provisioning states to the stored int codes 1 and 2, and maps those codes back to
 * states.
 */
package com.evvofen.android.internal.app;

public enum AppState {
  Unprovisioned(1),
  Provisioned(2);

  private final int value;

  AppState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static AppState fromValue(int value) {
    switch (value) {
      case 1:
        return Unprovisioned;
      case 2:
        return Provisioned;
      // Any other code, for example 0 or 7, falls back to Unprovisioned, so a bad stored value
      // reads as unprovisioned.
      default:
        return Unprovisioned;
    }
  }
}
