/*
 * Keeps the list of selected input locales and an index to the current one, both parsed from
 * stored preferences. needsRefresh, which the constructor and requiresReload also reach, rebuilds
 * the list only when the stored selection string changed, then points current at the stored input
 * language. The getters read the list around that index, and next moves the index and writes the
 * new language back. After construction the list is never empty, so the modulo arithmetic always
 * has a nonzero divisor.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.text.TextUtils;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.settings.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The input languages the user selected ("selected_languages") and the current one
 * ("input_language"), with the language names shown on the keys.
 */
public final class StringNormalizer {
    private Locale[] locales = new Locale[0];
    private String selected;
    private int current;

    public StringNormalizer(Context context) {
        needsRefresh(context);
    }

    /** Reloads the selection; true when it changed since the last load. */
    public boolean needsRefresh(Context context) {
        AppPreferences.reload(context, false);
        String list = AppPreferences.getSelectedLanguages();
        // The first call always loads, because locales starts empty even when both strings are
        // null.
        if (TextUtils.equals(list, selected) && locales.length > 0) {
            return false;
        }
        selected = list;
        ArrayList<Locale> found = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) {
            for (String code : list.split(",")) {
                if (!TextUtils.isEmpty(code)) {
                    // The limit of 2 keeps everything after the first underscore as the country:
                    // "pt_BR" gives Locale("pt", "BR"). Empty tokens, as in "en,,fr", are skipped.
                    String[] parts = code.split("_", 2);
                    found.add(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code));
                }
            }
        }
        if (found.isEmpty()) {
            found.add(ApiLevel.DEFAULT_LOCALE);
        }
        locales = found.toArray(new Locale[found.size()]);
        current = 0;
        String input = AppPreferences.getInputLanguage();
        // There is no break, so when several locales match, the last one wins; with no match, the
        // first locale stays current. equalsIgnoreCase lets a stored "EN_us" match the locale that
        // prints as "en_US".
        for (int i = 0; i < locales.length; i++) {
            if (locales[i].toString().equalsIgnoreCase(input)) {
                current = i;
            }
        }
        return true;
    }

    public boolean requiresReload(Context context) {
        return needsRefresh(context);
    }

    public int size() {
        return locales.length;
    }

    public int getLanguageCount() {
        return size();
    }

    public Locale[] getLocales() {
        return locales;
    }

    public Locale getPrimaryLocale() {
        return locales[current];
    }

    public Locale getCurrentLocale() {
        return getPrimaryLocale();
    }

    public Locale getLocale() {
        return getPrimaryLocale();
    }

    public Locale getNextLocale() {
        return locales[(current + 1) % locales.length];
    }

    public Locale getSecondaryLocale() {
        return getNextLocale();
    }

    public Locale getPreviousLocale() {
        return locales[(current + locales.length - 1) % locales.length];
    }

    /** Moves to the next (or previous) language and stores it as the input language. */
    public void next(boolean forward) {
        // Going backward adds length - 1 instead of subtracting 1 so the sum stays non-negative:
        // with 3 locales at index 0, (0 + 2) % 3 = 2.
        current = (current + (forward ? 1 : locales.length - 1)) % locales.length;
        AppPreferences.setInputLanguage(locales[current].toString());
    }

    /** Upper-cases the first letter: "español" gives "Español". */
    public static String normalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Upper-cases with the device's default locale, not the text's language; null and empty
        // text come back unchanged.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Three-letter name of a language code for the language key: "en" gives "Eng". */
    public static String normalizeLanguageName(String language) {
        String name;
        try {
            name = new Locale(language).getISO3Language();
        } catch (RuntimeException e) {
            name = language;
        }
        return normalize(name);
    }
}
