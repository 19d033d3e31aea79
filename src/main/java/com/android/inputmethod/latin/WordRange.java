/*
 * Immutable triple built by the caller; the counts are not checked against the word, so
 * charsBefore + charsAfter need not equal its length.
 */
package com.android.inputmethod.latin;

/**
 * The word around the cursor: how many of its characters stand before and after the cursor.
 */
public final class WordRange {
    public final int charsBefore;
    public final int charsAfter;
    public final String word;

    public WordRange(int charsBefore, int charsAfter, String word) {
        this.charsBefore = charsBefore;
        this.charsAfter = charsAfter;
        this.word = word;
    }
}
