/*
 * Base for overlay drawings that keeps its view and an on/off flag, with empty onOriginChanged and
 * release, while draw is left for subclasses to implement.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import android.view.View;

/** A drawing on an overlay view, which can be switched off. */
public abstract class ViewOverlayDrawer implements DrawingListener {
    private final View view;
    /**
     * Starts on, so a new drawer is enabled until setDrawingEnabled(false).
     */
    private boolean drawingEnabled = true;

    protected ViewOverlayDrawer(View view) {
        this.view = view;
    }

    public final View getView() {
        return view;
    }

    public final boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public final void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    @Override
    public void onOriginChanged(int width, int height) {
    }

    @Override
    public void release() {
    }
}
