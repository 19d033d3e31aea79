/*
 * The callbacks carry no values, so a listener must look up the new key height itself.
 */
package com.solrefen.tablet;

/** Told by KeyboardResizeTouchListener when a drag of the resize handle starts, changes the key height and ends. */
public interface KeyboardResizeListener {
    void showResizeMessage();

    void onHeightChanged();

    void onReset();
}
