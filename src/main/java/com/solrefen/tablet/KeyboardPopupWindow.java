/*
 * Wraps PopupWindow in grouped setters that callers pick from. The init ones give a frameless
 * window, sized by its content, that leaves the input method alone. The overlay ones give a layer
 * that may pass the screen edges, takes only touches inside it and shows without animation. Two
 * groups set the input method mode and two clear the background, so calling both only sets the
 * same value again. PopupWindow applies these settings when the window is next shown or updated,
 * so they belong before show.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup window shown over the keyboard or the editor while the keyboard is up. */
public class KeyboardPopupWindow extends PopupWindow {

    public KeyboardPopupWindow(Context context) {
        super(context);
    }

    public KeyboardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /** The popup itself never asks for the input method. */
    public final void initWindow() {
        // With this mode the popup does not interact with the input method and may lie over its
        // area.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    /** No frame: the content view draws its own background. */
    public final void initBackground() {
        setBackgroundDrawable(null);
    }

    /** The window takes the size its content measures. */
    public final void initLayout() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** An overlay may reach past the screen edges, since it is placed over the whole screen. */
    public final void applyOverlayLayout() {
        setClippingEnabled(false);
    }

    /** An overlay takes the touches inside it only. */
    public final void applyOverlayFlags() {
        setOutsideTouchable(false);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    /** An overlay appears at once and is transparent where its content does not draw. */
    public final void applyOverlayStyle() {
        setAnimationStyle(0);
        setBackgroundDrawable(null);
    }
}
