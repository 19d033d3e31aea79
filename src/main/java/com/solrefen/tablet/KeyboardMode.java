/*
 * Names the four keyboard placements, answers two questions about each (split or full, docked or
 * floating), and steps through them in declaration order.
 */
package com.solrefen.tablet;

/** Placement of the tablet keyboard; the ordinal is what AppPreferences stores. */
public enum KeyboardMode {
    DOCKED_FULL_KEYBOARD, DOCKED_SPLIT_KEYBOARD, FLOATING_FULL_KEYBOARD, FLOATING_SPLIT_KEYBOARD;

    public final boolean isSplit() {
        return this == DOCKED_SPLIT_KEYBOARD || this == FLOATING_SPLIT_KEYBOARD;
    }

    public final boolean isDocked() {
        return this == DOCKED_FULL_KEYBOARD || this == DOCKED_SPLIT_KEYBOARD;
    }

    /** The mode after this one, wrapping to the first. */
    public final KeyboardMode next() {
        // From FLOATING_SPLIT_KEYBOARD, ordinal 3, (3 + 1) % 4 gives 0, so the next mode is
        // DOCKED_FULL_KEYBOARD.
        return values()[(ordinal() + 1) % values().length];
    }
}
