/*
 * Scroll phases of the list; a drag in HorizontalGestureListener sets SCROLL_STATE_TOUCH_SCROLL.
 */
package com.solrefen.android.settings.ui;

public enum ScrollState {
    SCROLL_STATE_IDLE,
    SCROLL_STATE_TOUCH_SCROLL,
    SCROLL_STATE_FLING
}
