package com.solrefen.android.inputmethod.keyboard.touch;

import android.view.MotionEvent;

/**
 * This filter allows the user to keep their finger down in the view without sending key events if
 * the finger is dragging too much
 */
public final class SlopTouchFilter {
  private static final String TAG = SlopTouchFilter.class.getSimpleName();
  private final TouchEventListener listener;
  private final boolean enabled;

  /**
   * Compared with the squared distance so no square root is needed; at Integer.MAX_VALUE no int
   * sum exceeds it, so no move starts a drag.
   */
  private int slopSquared = Integer.MAX_VALUE;

  private boolean dragging;
  private boolean multiTouch;
  private int lastX;
  private int lastY;

  public SlopTouchFilter(final TouchEventListener listener) {
    this.listener = listener;
    enabled = false;
  }

  public final boolean onTouchEvent2(final MotionEvent event) {
    boolean handled = false;
    // When disabled, every event goes straight to the listener.
    if (enabled) {
      final int action = event.getAction();
      final int x = (int) event.getX();
      final int y = (int) event.getY();

      // Once a second pointer appears, tracking stops until an ACTION_UP ends the gesture.
      if (event.getPointerCount() > 1) multiTouch = true;

      if (multiTouch) {
        if (action == MotionEvent.ACTION_UP) {
          multiTouch = false;//reset
        }
      } else {
        switch (action) {
          case MotionEvent.ACTION_DOWN:
            dragging = false;
            multiTouch = false;
            break;
          case MotionEvent.ACTION_MOVE:

            // Distance is measured from the previous event, not from the down point: moving from
            // (10,10) to (13,14) gives 9 + 16 = 25.
            if ((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y) > slopSquared) {
              // moved beyond the slop: end the current press with a synthetic up event
              if (!dragging) {
                dragging = true;
                // The synthetic up uses the last position inside the slop, so the press ends where
                // the finger was before the jump.
                final MotionEvent fakeUp = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
                    MotionEvent.ACTION_UP, lastX, lastY,
                    event.getMetaState());
                listener.onTouchEvent2(fakeUp);
                // Recycled as soon as the listener returns, so the listener must not keep the
                // event.
                fakeUp.recycle();
              }
              handled = true;

            } else {
              // Once dragging, small moves are swallowed too, until the next down or up.
              handled = dragging;
            }

            break;
          case MotionEvent.ACTION_UP:

            // after a drag, send a synthetic down event so the real up event completes a press
            if (dragging) {
              final MotionEvent fakeDown = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
                  MotionEvent.ACTION_DOWN, x, y,
                  event.getMetaState());
              listener.onTouchEvent2(fakeDown);
              fakeDown.recycle();
              // The real up then falls through to the listener, because handled stays false.
              dragging = false;
            }
            break;

        }
        // Updated only outside multi-touch, so after a multi-touch gesture these still hold the
        // last single-touch position.
        lastX = x;
        lastY = y;
      }
    }

    return handled ? true : listener.onTouchEvent2(event);
  }
}
