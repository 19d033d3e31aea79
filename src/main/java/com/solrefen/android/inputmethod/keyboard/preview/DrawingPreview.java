/*
 * Adapts the DrawingListener callbacks to hooks: draw calls onDraw, onOriginChanged calls
 * setViewSize, and release calls onDetach. draw and onOriginChanged are final, so subclasses
 * override the hooks instead, while release can still be overridden. The enabled flag starts false
 * and is only stored here.
 */
package com.solrefen.android.inputmethod.keyboard.preview;

import android.graphics.Canvas;
import android.view.View;

import com.solrefen.android.inputmethod.keyboard.touch.DrawingListener;

/** A preview drawn on an overlay view over the keyboard; drawn only while enabled. */
public abstract class DrawingPreview implements DrawingListener {
    private final View view;
    private boolean enabled;

    protected DrawingPreview(View view) {
        // The view is fixed for the preview's lifetime; getView hands back this same instance.
        this.view = view;
    }

    public final View getView() {
        return view;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setPreviewEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The keyboard below is this size; previews that keep a buffer resize it. */
    public void setViewSize(int width, int height) {
    }

    /** Frees what the preview keeps while shown. */
    public void onDetach() {
    }

    public abstract void onDraw(Canvas canvas);

    @Override
    public final void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    public final void onOriginChanged(int width, int height) {
        setViewSize(width, height);
    }

    @Override
    public void release() {
        onDetach();
    }
}
