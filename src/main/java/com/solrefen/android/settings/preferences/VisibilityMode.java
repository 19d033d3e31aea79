/*
 * Lists tri-state visibility choices, automatic, always show or always hide, each with a display
 * label.
 */
package com.solrefen.android.settings.preferences;

public enum VisibilityMode {
    AUTOMATIC("Automatic"),
    ALWAYS_SHOW("Always show"),
    ALWAYS_HIDE("Always hide");
    private final String label;

    private VisibilityMode(String label) {
        this.label = label;
    }
    
}
