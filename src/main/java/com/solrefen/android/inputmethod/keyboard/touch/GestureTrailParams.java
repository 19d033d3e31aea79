/*
 * The trail sampling distance GestureStroke reads, from a shared DEFAULT or a per-theme instance
 * with the same value; at keyWidth 100 it keeps a trail sample every 10 px of path.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;

/** How densely a stroke is sampled for its drawn trail. */
public final class GestureTrailParams {
    public static final GestureTrailParams DEFAULT = new GestureTrailParams();
    /** Minimum distance between trail samples, in key widths. */
    public final float samplingDistance = 0.1f;

    private GestureTrailParams() {
    }

    /** Themes carry no trail sampling values yet, so a themed keyboard uses the defaults. */
    public GestureTrailParams(KeyboardTheme2 theme) {
        this();
    }
}
