/*
 * Holds a theme's name, a version label and a preview bitmap, all taken from a KeyboardTheme2 when
 * built. EMPTY reports an error text as its name and a null preview.
 */
package com.solrefen.android.keyboardtheme;

import android.graphics.Bitmap;

import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

/**
 * Name, version and preview image of a keyboard theme.
 */
public class KeyboardTheme {

    private static final String LOG_TAG = KeyboardTheme.class.getSimpleName();

    private String themeName;
    private String versionString;
    private boolean translucent;
    private Bitmap previewImage;

    public static final KeyboardTheme EMPTY  = new KeyboardTheme() {
        @Override
        public final Bitmap getPreview() {
            return null;
        }
        @Override
        public final CharSequence getName() {
            return "Error loading theme";
        }
    };

    /**
     * Called only for EMPTY, so its fields stay at their defaults.
     */
    private KeyboardTheme() {

    }

    public KeyboardTheme(LatinKeyboardBaseView loadingView, KeyboardTheme2 theme, KeyboardLayout layout) {
        final String ver = ThemeInflater.getAppVersion(theme.getThemeContext());
        themeName = theme.getKeyboardName();
        // E.g. an app version of 2.1 gives "Version 2.1".
        versionString = "Version " + ver;
        translucent = theme.isTranslucent();
        if (previewImage == null) {
            if (layout == null) {
                previewImage = theme.createPreviewBitmap(loadingView, layout);
            } else {
                // Drawing holds the layout's lock so it does not interleave with other code
                // synchronized on the same layout; a null layout cannot be locked and is passed on
                // unsynchronized.
                synchronized (layout) {
                    previewImage = theme.createPreviewBitmap(loadingView, layout);
                }
            }
        }
    }

    public Bitmap getPreview() {
        return previewImage;
    }

    public CharSequence getName() {
        return themeName;
    }

}
