package com.solrefen.android.inputmethod.suggestions;

/** One suggested word with its score, kind and the predictor it came from. */
public final class SuggestionWord {
    public final String word;
    public final int score;
    public final int kind;
    public final String source;

    public SuggestionWord(CharSequence word, int score, int kind, String source) {
        this.word = word == null ? null : word.toString();
        this.score = score;
        this.kind = kind;
        this.source = source;
    }

    @Override
    public String toString() {
        return word;
    }
}
