/*
 * An immutable suggestion entry, plus a helper that sorts a raw list of entries by score, highest
 * first.
 */
package com.solrefen.android.inputmethod.suggestions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** One suggested word with its score, kind and the predictor it came from. */
public final class SuggestionWord {
    public final String word;
    public final int score;
    public final int kind;
    public final String source;

    public SuggestionWord(CharSequence word, int score, int kind, String source) {
        // A null word stays null, so toString can return null as well.
        this.word = word == null ? null : word.toString();
        this.score = score;
        this.kind = kind;
        this.source = source;
    }

    /** Best first: highest score first; equal scores keep their order. */
    public static void sortSuggestions(List words) {
        // Collections.sort is stable, which is why equal scores keep their input order; comparing
        // b with a gives descending order, so scores 5, 9, 5 become 9, 5, 5.
        Collections.sort(words, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return Integer.compare(((SuggestionWord) b).score, ((SuggestionWord) a).score);
            }
        });
    }

    @Override
    public String toString() {
        return word;
    }
}
