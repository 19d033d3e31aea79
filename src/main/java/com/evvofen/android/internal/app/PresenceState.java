/*
 * Maps the four presence states to the int codes 1 to 4, and maps those codes back, for storage in
 * preferences.
 */
package com.evvofen.android.internal.app;

public enum PresenceState {
  AppFirstLaunch(1),
  InstallationNotComplete(2),
  GingerIsEnabled(3),
  GingerNotEnabled(4);

  private final int value;

  PresenceState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static PresenceState fromValue(int value) {
    switch (value) {
      case 1:
        return AppFirstLaunch;
      case 2:
        return InstallationNotComplete;
      case 3:
        return GingerIsEnabled;
      case 4:
        return GingerNotEnabled;
      // Any code outside 1 to 4 falls back to AppFirstLaunch, the same state load uses when the
      // key is missing.
      default:
        return AppFirstLaunch;
    }
  }
}
