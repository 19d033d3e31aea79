/*
 * A concrete GestureStroke that adds nothing, passing its pointer id and both parameter sets
 * straight to the base class.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

/** The gesture stroke of one pointer, as its tracker records it. */
public final class GestureStrokeDetector extends GestureStroke {
    public GestureStrokeDetector(int pointerId, GestureStrokeParams params, GestureTrailParams trailParams) {
        super(pointerId, params, trailParams);
    }
}
