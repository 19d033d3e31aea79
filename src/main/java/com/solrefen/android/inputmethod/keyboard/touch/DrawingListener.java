/*
 * Callback through which an overlay gets something drawn on it, learns its size and releases it.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import android.graphics.Canvas;

/** Draws on a DrawingOverlay. */
public interface DrawingListener {
    void draw(Canvas canvas);

    /** The overlay was placed over a keyboard of this width and height. */
    void onOriginChanged(int width, int height);

    void release();
}
