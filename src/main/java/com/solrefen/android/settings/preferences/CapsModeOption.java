/*
 * Lists the key capitalisation choices, automatic, always upper-case or always lower-case, each
 * with a display label.
 */
package com.solrefen.android.settings.preferences;

public enum CapsModeOption {
    CAPS_MODE_AUTOMATIC ("Automatic"),
    CAPS_MODE_ALLWAYS_UPPER("Always upper-case"),
    CAPS_MODE_ALLWAYS_LOWER("Always lower-case");

    private final String label;

    private CapsModeOption(String label) {
        this.label = label;
    }
}
