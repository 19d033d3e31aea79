/*
 * Collects the keys of one keyboard row and keeps a running scaled row width as keys are added.
 * addKey updates rowWidth and getMaxKeyHeight scans the list, so both only reflect keys added
 * through addKey.
 */
package com.solrefen.tablet;

import android.inputmethodservice.Keyboard;
import android.view.Gravity;

import java.util.LinkedList;
import java.util.List;

public final class KeyRow {

    /**
     * Live list handed out by getKeys; it holds every added key, including ones left out of
     * rowWidth.
     */
    private final List<AItypeKey> keys;
    private float rowWidth;
    /**
     * Multiplier applied to each counted key width and gap; 1.0 with the single-argument
     * constructor.
     */
    private final float keyScale;
    private final Keyboard.Row row;

    public KeyRow(final Keyboard.Row row) {
        this.row = row;
        keys = new LinkedList<AItypeKey>();
        keyScale = 1.0f;
    }

    public KeyRow(final Keyboard.Row row, final float scale) {
        this.row = row;
        keys = new LinkedList<AItypeKey>();
        keyScale = scale;
    }

    public final int getVerticalGap() {
        return row.verticalGap;
    }

    public final Keyboard.Row getRow(){
        return row;
    }

    public final float getRowWidth() {
        return rowWidth;
    }

    /**
     * Tallest visible key, or 0 when the row is empty or has no visible key.
     */
    public final float getMaxKeyHeight() {
        float h = 0.0f;
        for (final AItypeKey key : keys) {
            if (key.isVisible && h < key.keyHeight) {
                h = key.keyHeight;
            }
        }
        return h;
    }

    public final List<AItypeKey> getKeys() {
        return keys;
    }
    
    public final void addKey(final AItypeKey key) {
      addKey(key, 0);
    }

    /**
     * Upper keys and keys not visible in the current mode stay in the list but add no width. For
     * example, keyWidth 40, keyGap 4 and scale 1.5 add 60 and then 6, giving 66.
     */
    public final void addKey(final AItypeKey newKey, final int keyboardGravity) {
            keys.add(newKey);
            if (!newKey.isUpperKey && newKey.isVisibleInMode()) {
                rowWidth += newKey.keyWidth * keyScale;
                if (Gravity.RIGHT != keyboardGravity || newKey.isRightEdge()) {
                    // if current key not right edge and result gravity is right
                    // do not add the gap
                    rowWidth += newKey.keyGap * keyScale;
                }
            }
        }

    @Override
    public final String toString() {
        return "KeyRow [keys=" + keys.toString() + ", rowWidth=" + rowWidth
                + "]";
    }
}
