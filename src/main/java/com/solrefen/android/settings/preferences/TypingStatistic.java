/*
 * Enumerates typing statistics, each pairing a numeric code, 0 to 10 in declaration order, with
 * the preference key its count is kept under.
 */
package com.solrefen.android.settings.preferences;

public enum TypingStatistic {

    TOTAL_CHARACTERS (0 , "actual_chars"),
    AUTO_CORRECTIONS_COUNT (1, "auto_correction_count"),
    AUTO_CORRECTION_UNDO_COUNT (2, "auto_suggest_undone"),
    BACKSPACE_COUNT (3, "backspace_count"),
    USER_PICKED_SUGGESTION (4, "manual_suggest"),
    KEYBOARD_SESSION_COUNT (5, "session_count"),
    USER_TYPED_CHARACTERS (6, "typed_chars"),
    WRONG_AUTOCORRECTION_OFFERD_AND_IGNORED_BY_USER (7, "not_in_dictionary"),
    UNDO_COUNT (8, "undo_count"),
    REDO_COUNT (9, "redo_count"),
    TOTAL_WORDS (10, "typed_words_count");
    
    private final int code;
    /**
     * Package-private, so classes in this package can read the key without a getter.
     */
    final String prefKey;

    private TypingStatistic(int code , String prefKey) {
        this.code = code;
        this.prefKey = prefKey;
    }

}
