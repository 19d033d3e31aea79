/*
 * Keeps typing counters keyed by TypingStatistic in a static map. load replaces the map with the
 * stored one, and flush writes it back only when preferences are initialized. The starting map is
 * empty and increment unboxes the stored value, so load must supply an Integer for every key
 * before any record method runs.
 */
package com.solrefen.android;

import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.TypingStatistic;

import java.util.HashMap;

public final class UsageStats {
    
    private static HashMap stats =
        new HashMap(TypingStatistic.values().length);

    public static void load() {
        // Empties the previous map object, which a caller of getStats may still hold.
        stats.clear();
        stats = AppPreferences.getCountMap();
    }

    public static void flush() {
        if (AppPreferences.isInitialized()) {
            AppPreferences.setCountMap(stats);
        }
    }

    public static HashMap getStats() {
        return stats;
    }
    
    private static void increment(TypingStatistic key) {
        // A missing key gives null, and the unboxing in the next line then throws a
        // NullPointerException.
        Integer value = (Integer) stats.get(key);
        stats.put(key, value + 1);
    }

    public static void recordSession() {
        increment(TypingStatistic.KEYBOARD_SESSION_COUNT);
    }
    
    public static void recordTyping() {
        increment(TypingStatistic.USER_TYPED_CHARACTERS);
        increment(TypingStatistic.TOTAL_CHARACTERS);
    }

    public static void recordBackspace() {
        increment(TypingStatistic.BACKSPACE_COUNT);
    }

    public static void recordAutoCorrection(CharSequence typedWord, CharSequence autoCorrect) {
        // Counts only when equals reports a difference. For example, typed "teh" and correction
        // "the" add one.
        if (!typedWord.equals(autoCorrect)) {
            increment(TypingStatistic.AUTO_CORRECTIONS_COUNT);
        } 
    }

    public static void recordPick(final CharSequence beforePicked, final CharSequence afterPicked) {
        // Identical non-null text before and after counts as an ignored offer. Anything else
        // counts as a pick and a word, and adjusts the character total.
        if (beforePicked != null && afterPicked != null && beforePicked.equals(afterPicked)) {
            increment(TypingStatistic.WRONG_AUTOCORRECTION_OFFERD_AND_IGNORED_BY_USER);
        }
        else {
            increment(TypingStatistic.USER_PICKED_SUGGESTION);
            increment(TypingStatistic.TOTAL_WORDS);
            // For example, "helo" picked as "hello" gives 5 - 4 = 1. A null or empty before-text
            // counts as length 0, so the whole picked word is added.
            final int diff = (afterPicked != null ? afterPicked.length() : 0) - ((beforePicked != null && beforePicked.length() > 0) ? beforePicked.length() : 0);
            Integer count = (Integer) stats.get(TypingStatistic.TOTAL_CHARACTERS);
            stats.put(TypingStatistic.TOTAL_CHARACTERS, count + diff);
        }
    }

    public static void recordAutoCorrectionUndo() {
        increment(TypingStatistic.AUTO_CORRECTION_UNDO_COUNT);
    }

    public static void recordUndo() {
        increment(TypingStatistic.UNDO_COUNT);
    }

    public static void recordRedo() {
        increment(TypingStatistic.REDO_COUNT);
    }

}
