/*
 * Names the two screen orientations; key height, for one, is set separately for each.
 */
package com.solrefen.android.settings.preferences;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
