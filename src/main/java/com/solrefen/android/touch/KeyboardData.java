/*
 * Holds the laid-out keys with the keyboard's size and a touch radius, and answers which keys lie
 * near a point. getNearestKeys is the core and feeds both the output-char lists used by touch
 * handling and the proximity grid for the predictor. getProximityMap copies the key geometry,
 * together with KeyboardStyle's per-row anchors and weights, into a KeyProximityMap built once and
 * cached.
 */
package com.solrefen.android.touch;

import com.solrefen.tablet.AItypeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The keys of a laid-out keyboard as the touch code and the predictor see them. */
public final class KeyboardData {
    /**
     * The proximity grid is 32 by 20 cells, and at most 84 keys are copied into the predictor's
     * arrays.
     */
    private static final int GRID_WIDTH = 32, GRID_HEIGHT = 20, MAX_KEYS = 84;
    private final String localeName;
    private final int width, height, radiusSquared;
    private final AItypeKey[] keys;
    private final KeyboardStyle style;
    private KeyProximityMap proximityMap;

    /** radiusSquared: keys whose edge is further than this (squared, in pixels) are not near. */
    public KeyboardData(String localeName, int width, int height, int keyWidth, int keyHeight, AItypeKey[] keys,
            KeyboardStyle style, int radiusSquared) {
        this.localeName = localeName;
        this.width = width;
        this.height = height;
        this.keys = keys;
        this.style = style;
        this.radiusSquared = radiusSquared;
    }

    /** The visible keys near the point, nearest first. */
    public AItypeKey[] getNearestKeys(final int x, final int y) {
        ArrayList<AItypeKey> near = new ArrayList<>();
        for (AItypeKey key : keys) {
            if (key.isVisible && key.squaredDistanceToEdge(x, y) <= radiusSquared) {
                near.add(key);
            }
        }
        AItypeKey[] result = near.toArray(new AItypeKey[near.size()]);
        // Distances are recomputed in each comparison; object sorting is stable, so keys at equal
        // distance keep their array order.
        Arrays.sort(result, new Comparator<AItypeKey>() {
            @Override
            public int compare(AItypeKey a, AItypeKey b) {
                return Integer.compare(a.squaredDistanceToEdge(x, y), b.squaredDistanceToEdge(x, y));
            }
        });
        return result;
    }

    /**
     * Fills out with the code typed first, then the printable codes of the keys near the point,
     * nearest first, as long as there is room. Unused places keep their value.
     */
    public void getOutputChars(int x, int y, int primaryCode, char[] out) {
        int n = 0;
        // A primaryCode of 0 or less is not written, and the first slot goes to the nearest keys
        // instead.
        if (out.length > 0 && primaryCode > 0) {
            out[n++] = (char) primaryCode;
        }
        for (AItypeKey key : getNearestKeys(x, y)) {
            if (n >= out.length) {
                break;
            }
            // Codes below 32 are skipped, and so is the primary code so it is not written twice.
            // Example: out of length 3, primary 'a', near keys a, s, q, w gives a, s, q.
            if (key.keyCode >= 32 && key.keyCode != primaryCode) {
                out[n++] = (char) key.keyCode;
            }
        }
    }

    public void fillPossibleLetters(int x, int y, int keyCode, char[] out) {
        getOutputChars(x, y, keyCode, out);
    }

    /** The key geometry for the predictor, built on first use. */
    public KeyProximityMap getProximityMap() {
        if (proximityMap == null) {
            // Keys past the 84th are left out of the arrays, while the grid below still looks at
            // every visible key.
            int count = Math.min(keys.length, MAX_KEYS);
            int[] left = new int[count], top = new int[count], widths = new int[count], heights = new int[count], codes = new int[count];
            float[] ax = new float[count], ay = new float[count], weights = new float[count];
            for (int i = 0; i < count; i++) {
                AItypeKey key = keys[i];
                left[i] = key.x;
                top[i] = key.y;
                widths[i] = (int) key.keyWidth;
                heights[i] = (int) key.keyHeight;
                codes[i] = key.keyCode;
                ax[i] = style.anchorX(key);
                ay[i] = style.anchorY(key);
                weights[i] = style.weight(key);
            }
            // The code of the key nearest to the centre of each grid cell.
            int[] grid = new int[GRID_WIDTH * GRID_HEIGHT];
            for (int cell = 0; cell < grid.length; cell++) {
                // Multiplying before dividing keeps cells evenly spread. Example: width 320 and
                // height 200, cell 33 is column 1, row 1, with centre (10 + 5, 10 + 5) = (15, 15).
                int cx = (cell % GRID_WIDTH) * width / GRID_WIDTH + width / GRID_WIDTH / 2;
                int cy = (cell / GRID_WIDTH) * height / GRID_HEIGHT + height / GRID_HEIGHT / 2;
                AItypeKey[] near = getNearestKeys(cx, cy);
                // -1 marks a cell that has no visible key within the radius.
                grid[cell] = near.length > 0 ? near[0].keyCode : -1;
            }
            // The radius is passed unsquared.
            proximityMap = new KeyProximityMap(localeName, width, height, (float) Math.sqrt(radiusSquared), 0f, grid, count,
                    left, top, widths, heights, codes, ax, ay, weights);
        }
        return proximityMap;
    }
}
