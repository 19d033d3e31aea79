/*
 * Bundles an ordered list of SuggestionWord entries with flags that describe the result and a
 * sequence number. The constructor copies the given list, and getWords hands out that copy itself,
 * so changes made through it show in size and getWord.
 */
package com.solrefen.android.inputmethod.suggestions;

import java.util.ArrayList;
import java.util.List;

/** The words offered for the text being typed, best first. */
public final class SuggestionResult {
    /**
     * EMPTY has no words and sequence number -1; DEFAULT is the same instance.
     */
    public static final SuggestionResult EMPTY = new SuggestionResult(new ArrayList(), false, false, false, false, false, false, -1);
    /** What a keyboard shows when it has no input yet. */
    public static final SuggestionResult DEFAULT = EMPTY;

    private final ArrayList words;
    public final boolean typedWordValid, willAutoCorrect, isPunctuation, isObsolete, isPrediction, isBatchMode;
    public final int sequenceNumber;

    public SuggestionResult(List words, boolean typedWordValid, boolean willAutoCorrect, boolean isPunctuation,
            boolean isObsolete, boolean isPrediction, boolean isBatchMode, int sequenceNumber) {
        this.words = new ArrayList(words);
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isPunctuation = isPunctuation;
        this.isObsolete = isObsolete;
        this.isPrediction = isPrediction;
        this.isBatchMode = isBatchMode;
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public int size() {
        return words.size();
    }

    public ArrayList getWords() {
        return words;
    }

    public String getWord(int index) {
        // Each element must be a SuggestionWord or the cast throws ClassCastException; an index
        // out of range throws IndexOutOfBoundsException.
        return ((SuggestionWord) words.get(index)).word;
    }
}
