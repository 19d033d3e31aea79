/*
 * The gesture thresholds GestureStroke reads, held as fixed instance fields, with one shared
 * DEFAULT instance.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;

/** Thresholds that tell a gesture stroke from typing. Times in ms, distances and speeds in key widths. */
public final class GestureStrokeParams {
    public static final GestureStrokeParams DEFAULT = new GestureStrokeParams();
    /** How long after the last typed letter a new stroke still counts as fast typing. */
    public final int wordWindow = 350;
    public final float fastMoveSpeed = 1.5f; // key widths per second
    /**
     * How many ms after the first fast move the time and distance thresholds take to fall from
     * their From to their To values.
     */
    public final int thresholdDecay = 450;
    public final int timeThresholdFrom = 300, timeThresholdTo = 20;
    public final float distanceThresholdFrom = 6.0f, distanceThresholdTo = 0.35f;
    public final float samplingDistance = 1.0f / 6.0f;
    /**
     * The least ms between recognition batches, read by GestureStroke.isBatchDue.
     */
    public final int recognitionTime = 100;
    public final float recognitionSpeed = 5.5f; // key widths per second

    private GestureStrokeParams() {
    }

    /** Themes carry no gesture thresholds yet, so a themed keyboard uses the defaults. */
    public GestureStrokeParams(KeyboardTheme2 theme) {
        this();
    }
}
