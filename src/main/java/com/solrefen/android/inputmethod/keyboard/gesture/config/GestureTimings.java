/*
 * Fixed gesture thresholds as constants, with the same values GestureStrokeParams sets for
 * fastMoveSpeed, distanceThresholdFrom, distanceThresholdTo, samplingDistance and
 * recognitionSpeed; changing one side leaves the other as it was.
 */
package com.solrefen.android.inputmethod.keyboard.gesture.config;

/**
 * Gesture stroke thresholds that have no resource: speeds in key widths per second, distances as
 * fractions of the key width. KeyboardTheme2 copies them into its gesture fields.
 */
public final class GestureTimings {
    /** Speed above which a move counts as fast. */
    public static final float THRESHOLD_B = 1.5f;
    /** Dynamic distance threshold at the start of the decay. */
    public static final float THRESHOLD_F = 6.0f;
    /** Dynamic distance threshold at the end of the decay. */
    public static final float THRESHOLD_G = 0.35f;
    /** Minimum distance between two samples. */
    public static final float THRESHOLD_H = 1.0f / 6.0f;
    /** Speed a stroke must reach to be recognised as a gesture. */
    public static final float THRESHOLD_J = 5.5f;

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private GestureTimings() {
    }
}
