package com.android.inputmethod.latin;

/**
 * The styles of the trail supported.
 */
public enum TrailStyle {
    /**
     * Gradient style
     */
    GRADIENT,

    /**
     * Drawn the same way as GRADIENT, as a disc with a radial gradient.
     */
    FLAT,

    /**
     * Supports targeting an aimed point inside the touch point circle.
     */
    FLAT_WITH_MARK;
}
