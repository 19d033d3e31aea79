/*
 * Immutable set of input settings: DEFAULT has input enabled with zero mode, delay and limit,
 * while the public constructor copies each value from a KeyboardTheme2.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;

final class InputSettings {
    public static final InputSettings DEFAULT = new InputSettings();
    public final boolean enabled;
    public final int mode;
    public final int delay;
    public final int limit;

    private InputSettings() {
        this.enabled = true;
        this.mode = 0;
        this.delay = 0;
        this.limit = 0;
    }

    public InputSettings(KeyboardTheme2 currentTheme) {
        this.enabled = currentTheme.isEnabled();
        this.mode = currentTheme.getMode();
        // The cast narrows the theme's delay to an int.
        this.delay = (int) currentTheme.getDelay();
        this.limit = currentTheme.getLimit();
    }
}
