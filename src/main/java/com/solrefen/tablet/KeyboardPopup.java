/*
 * Adapts the shared popup window to a key preview: it can cross the keyboard window's bounds, lets
 * touches fall through, and is placed by plain window coordinates.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** The key preview and the popup keyboard of a long press, placed in the keyboard's window. */
public class KeyboardPopup extends KeyboardPopupWindow {

    public KeyboardPopup(Context context) {
        super(context);
    }

    /** Lets the popup reach above the keyboard window, where key previews stand. */
    public final void disableClipping() {
        setClippingEnabled(false);
    }

    /** Touches pass through to the keyboard below, which keeps tracking the finger. */
    public final void setIgnoreTouches() {
        // A touchable popup would take the move and up events over its own area instead of the key
        // being held.
        setTouchable(false);
    }

    /** Shows the popup with its top left corner at x, y of the parent's window. */
    public final void showAt(View parent, int x, int y) {
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
