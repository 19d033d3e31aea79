package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class StringUtils {
    private static final int[] EMPTY_CODE_POINTS = {};

    /**
     * Counts code points, so a surrogate pair counts once. Null or empty gives 0.
     */
    public static int countCodePoints(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        final int len = text.length();
        return text.codePointCount(0, len);
    }

    /**
     * Capitalizes the first character of the text, conforming to the locale.
     */
    public static String capitalize(String text, Locale locale) {
        // Text must be non-null. The cutoff is one code point, so a supplementary first char is
        // not split. Upper-casing may change the length.
        if (text.length() <= 1) {
            return text.toUpperCase(locale);
        }
        final int cutoff = text.offsetByCodePoints(0, 1);
        return text.substring(0, cutoff).toUpperCase(locale) + text.substring(cutoff);
    }

    /**
     * Returns the code points of the string.
     */
    public static int[] toCodePoints(String string) {
        final int len = string.length();
        // The shared empty array is returned, so callers must not write into it.
        if (len <= 0) {
            return EMPTY_CODE_POINTS;
        }
        final int[] codePoints = new int[string.codePointCount(0, len)];
        for (int index = 0, i = 0; index < len; i++) {
            final int codePoint = string.codePointAt(index);
            codePoints[i] = codePoint;
            index = string.offsetByCodePoints(index, 1);
        }
        return codePoints;
    }

    /**
     * Splits the given {@code language} as a comma-separated language list.
     * @param language a string that represents language preference. Accepts '\' as an escaping
     * character, where "\," is not treated as a comma and considered to be a part of a single
     * language. Also "\\" is not treated as a backslash and considered to be a part of a single
     * language.
     * @return the array of substrings which correspond each of languages. Returns null if
     * {@code language} is empty.
     */
    public static String[] splitEscaped(String language) {
        // Language must be non-null. Empty parts are dropped: "a,,b" gives [a, b]. Escapes stay in
        // the output: "a\,b" gives one part, "a\,b". A lone "," gives null.
        if (language.length() == 0) {
            return null;
        }
        if (countCodePoints(language) == 1) {
            if (language.codePointAt(0) == ',') {
                return null;
            }
            return new String[] { language };
        }
        ArrayList as = null;
        int start = 0;
        int length = language.length();
        for (int i = 0; i < length; i++) {
            char ch = language.charAt(i);
            if (ch == ',') {
                int len = i - start;
                if (len > 0) {
                    if (as == null) {
                        as = new ArrayList();
                    }
                    as.add(language.substring(start, i));
                }
                start = i + 1;
            } else if (ch == '\\') {
                // Skips the escaped char so an escaped comma does not split.
                i++;
            }
        }
        int lastLen = length - start;
        String lastLanguage = lastLen > 0 ? language.substring(start) : null;
        if (as == null) {
            return lastLanguage != null ? new String[] { lastLanguage } : null;
        }
        if (lastLanguage != null) {
            as.add(lastLanguage);
        }
        return (String[])as.toArray(new String[as.size()]);
    }

    /**
     * Scans backward from the end over the trailing token. True on "//", on a token starting with
     * "www" that contains a period, on a token starting with a single "/", or when both a period
     * and a slash appear.
     */
    public static boolean looksLikeUrl(CharSequence text) {
        final int len = text.length();
        if (len == 0) {
            return false;
        }
        boolean hasPeriod = false;
        boolean hasSlash = false;
        int numberOfSlashes = 0;
        int wCount = 0;
        int codePoint = 0;
        int i = len;
        for (; i > 0; i = Character.offsetByCodePoints(text, i, -1)) {
            codePoint = Character.codePointBefore(text, i);
            // The range '.'..'z' covers digits, letters, '/' and ':'; whitespace ends the token.
            if (codePoint < '.' || codePoint > 'z') {
                break;
            }
            if ('.' == codePoint) {
                hasPeriod = true;
            }
            if ('/' == codePoint) {
                numberOfSlashes++;
                if (2 == numberOfSlashes) {
                    return true;
                }
                hasSlash = true;
            } else {
                numberOfSlashes = 0;
            }
            if ('w' == codePoint) {
                wCount++;
            } else {
                wCount = 0;
            }
        }
        if (wCount >= 3 && hasPeriod) return true;
        if (1 == numberOfSlashes && (0 == i || Character.isWhitespace(codePoint))) return true;
        return hasPeriod && hasSlash;
    }
}
