package com.android.inputmethod.latin;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface ShiftStateListener {
    /**
     * Callback when the shift state of the keyboard changes.
     *
     * @param isShifted true when the keyboard is shifted.
     */
    void onShiftStateChanged(boolean isShifted);
}
