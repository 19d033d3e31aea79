/*
 * Gives the keyboard service its view by passing the service to ThemeInflater's default inflation;
 * the private constructor leaves this one static call as the class's only use.
 */
package com.solrefen.ui.view;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.keyboard.keys.ThemeInflater;

/**
 * Makes the keyboard view of the selected theme for the keyboard service.
 */
public final class KeyboardViewFactory {
    private KeyboardViewFactory() {
    }

    public static LatinKeyboardView createKeyboardView(LatinIME ime) {
        return ThemeInflater.inflateDefaultKeyboardView(ime);
    }
}
