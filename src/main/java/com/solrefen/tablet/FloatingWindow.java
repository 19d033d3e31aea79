/*
 * Wraps a keyboard popup window around one FrameLayout that holds the panel's view. prepareWindow
 * sets the background and overlay layout and installs that root as the content. setContent swaps
 * the panel view inside it. The show, size and update methods pass straight through to the base
 * window.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Popup window of one floating keyboard panel. It is placed in pixels relative to the window it is
 * shown over, may reach past that window's edges, and takes only the touches inside it.
 */
public class FloatingWindow extends KeyboardPopupWindow {

    /**
     * Created once with the window and kept as the content for its whole life; setContent changes
     * only its child.
     */
    private final FrameLayout contentRoot;

    public FloatingWindow(final Context context) {
        super(context);
        contentRoot = new FrameLayout(context);
    }

    /** Touches outside the panel go to the windows below it. */
    public final void initTouchHandling() {
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public final void setWindowTouchable(final boolean touchable) {
        setTouchable(touchable);
    }

    /**
     * The root becomes the content view only after the background and overlay layout are applied.
     */
    public final void prepareWindow() {
        initBackground();
        applyOverlayLayout();
        setContentView(contentRoot);
    }

    public final void setContent(final View content) {
        // Removing first keeps at most one child, so the previous panel view is dropped.
        contentRoot.removeAllViews();
        contentRoot.addView(content);
    }

    public final ViewGroup getContentRoot() {
        return contentRoot;
    }

    public final void showAtPosition(final IBinder token, final int gravity, final int x, final int y) {
        showAtLocation(token, gravity, x, y);
    }

    public final boolean isWindowShowing() {
        return isShowing();
    }

    /** A shown window is resized at once; a hidden one keeps the size for its next show. */
    public final void setWindowSize(final int width, final int height) {
        if (isShowing()) {
            update(width, height);
        } else {
            setWidth(width);
            setHeight(height);
        }
    }

    public final void setWindowWidth(final int width) {
        setWidth(width);
    }

    public final void setWindowHeight(final int height) {
        setHeight(height);
    }

    public final int getWindowWidth() {
        return getWidth();
    }

    public final int getWindowHeight() {
        return getHeight();
    }

    /**
     * The panel size equals the window size here; both pairs of getters read the same width and
     * height.
     */
    public final int getPanelWidth() {
        return getWidth();
    }

    public final int getPanelHeight() {
        return getHeight();
    }

    /** Moves the window; -1 keeps the width or height. */
    public final void updateWindow(final int x, final int y, final int width, final int height, final boolean force) {
        update(x, y, width, height, force);
    }
}
