/*
 * Tests a language code against a fixed set of four codes.
 */
package com.solrefen.hangul;

import java.util.HashSet;
import java.util.Set;

public final class SupportedLanguages {

    private static final Set supportedLanguages = new HashSet() {{
        add("he");
        add("es");
        add("pt");
        add("ru");
    }};

    public static boolean isSupportedLanguage(String language) {
        // Exact, case-sensitive match; null returns false.
        return supportedLanguages.contains(language);
    }
}
