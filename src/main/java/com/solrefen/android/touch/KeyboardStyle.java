/*
 * Turns a key's rectangle into the touch point and weight the predictor uses for it, looked up by
 * the key's row.
 */
package com.solrefen.android.touch;

import com.solrefen.tablet.AItypeKey;

/**
 * Per-row touch correction: where in its key a row's touches land on average (offsets from the
 * key centre, in key sizes) and how much weight that point gets. Rows without values use the centre.
 */
public final class KeyboardStyle {
    private final float[] xs, ys, weights;

    public KeyboardStyle() {
        // No row values, so every key uses its centre with weight 1.
        this(new float[0], new float[0], new float[0]);
    }

    public KeyboardStyle(float[] xs, float[] ys, float[] weights) {
        this.xs = xs;
        this.ys = ys;
        this.weights = weights;
    }

    public float anchorX(AItypeKey key) {
        // Example: x 100, width 40, row offset 0.1 gives 100 + 40 × 0.6 = 124.
        return key.x + key.keyWidth * (0.5f + (key.rowIndex < xs.length ? xs[key.rowIndex] : 0f));
    }

    public float anchorY(AItypeKey key) {
        return key.y + key.keyHeight * (0.5f + (key.rowIndex < ys.length ? ys[key.rowIndex] : 0f));
    }

    public float weight(AItypeKey key) {
        // Rows beyond the array weigh 1.
        return key.rowIndex < weights.length ? weights[key.rowIndex] : 1f;
    }
}
