/*
 * Callback through which a colour picker hands back the chosen colour, or reports that it was
 * cancelled.
 */
package com.solrefen.android.settings.preferences;

/**
 * Receives the colour chosen in a ColorPickerDialog; cancel is true when the dialog was cancelled.
 */
public interface ColorPickerListener {

    void onColorSelected(int color, boolean cancel);

}
