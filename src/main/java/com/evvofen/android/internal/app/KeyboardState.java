/*
 * Maps the two keyboard states to the int codes 1 and 2, and maps those codes back, for storage in
 * preferences.
 */
package com.evvofen.android.internal.app;

public enum KeyboardState {
	  GingerKeyboardFirstOpened(1),
	  GingerKeyboardUsage(2);

	  private final int value;

	  KeyboardState(int value) {
	    this.value = value;
	  }

	  public int getValue() {
	    return value;
	  }

	  public static KeyboardState fromValue(int value) {
	    switch (value) {
	      case 1:
	        return GingerKeyboardFirstOpened;
	      case 2:
	        return GingerKeyboardUsage;
	      // Unknown codes, such as 0 or 3, fall back to GingerKeyboardFirstOpened.
	      default:
	        return GingerKeyboardFirstOpened;
	    }
	  }
}
