/*
 * Supplies a tracker's key detector and three listeners; loadSetup reads all four at construction
 * and on every down event.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.keyboardtheme.KeyboardActionListener;

public abstract interface PointerTrackerSetup
{
  public abstract KeyDetector getKeyboardSet();

  public abstract KeyboardActionListener getFeedbackListener();

  public abstract PointerTrackerListener getPointerListener();

  public abstract InputListener getKeyHandler();
}
