/*
 * Callback that receives the chosen theme's index from the gallery.
 */
package com.solrefen.android.gallery;

/**
 * Told the index of the theme the user picked in the gallery.
 */
public interface ThemeSelectListener {
    void onThemeSelected(int theme);
}
