/*
 * Lists tri-state on and off choices, automatic, always on or always off, each with a display
 * label.
 */
package com.solrefen.android.settings.preferences;

public enum ToggleOption {
    AUTOMATIC("Automatic"),
    ALLWAYS_ON("Always on"),
    ALLWAYS_OFF("Always off");
    private final String label;

    private ToggleOption(String label) {
        this.label = label;
    }

}
