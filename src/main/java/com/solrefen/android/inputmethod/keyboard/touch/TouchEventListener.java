/*
 * A callback that receives a MotionEvent and returns a boolean.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import android.view.MotionEvent;

public interface TouchEventListener {
  boolean onTouchEvent2(MotionEvent event);
}
