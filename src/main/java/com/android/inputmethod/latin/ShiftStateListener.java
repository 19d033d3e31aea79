package com.android.inputmethod.latin;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface ShiftStateListener {
    /**
     * Callback when input starts or stops.
     *
     * @param starting true when input starts.
     */
    void onInputStateChanged(boolean starting);
}
