/*
 * Settings.Secure.getString returns null for a setting that has no value, and only that case takes
 * the default, which may itself be null.
 */
package com.android.inputmethod.settings;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads secure system settings with a fallback value.
 */
public final class SystemSettings {

    public static String getString(ContentResolver resolver, String name, String defaultValue) {
        String value = Settings.Secure.getString(resolver, name);
        return value != null ? value : defaultValue;
    }
}
