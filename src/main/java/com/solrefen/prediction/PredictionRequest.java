/*
 * Pairs a required context word sequence with an optional hint word; two requests are equal when
 * their contexts are equal and their hints are both null or equal.
 */
package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;

public class PredictionRequest {


    
    private WordSequence contextWords;
    private Word hint;

    public PredictionRequest(WordSequence wks, Word hint) {
        // Rejecting null here lets equals call contextWords.equals without a null check.
        if (wks == null) {
            throw new IllegalArgumentException(
                    "Word sequence cannot be null");
        }

        this.contextWords = wks;
        this.hint = hint;
    }

    public final Word getHint() {
        return hint;
    }

    public final WordSequence getContextWords() {
        return contextWords;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("PredictionRequest: ").append(contextWords)
                .append(" Hint: " + hint).toString();
    }

    @Override
    public boolean equals(Object other) {
        boolean equals = false;

        // instanceof also accepts subclasses such as PredictionOptions, whose extra fields are not
        // compared.
        if ((other != null) && (other instanceof PredictionRequest)) {
            PredictionRequest pr = (PredictionRequest) other;
            if (this.contextWords.equals(pr.contextWords)) {
                equals = ((this.hint == null) && (pr.hint == null))
                        || ((this.hint != null) && this.hint.equals(pr.hint));
            }
        }

        return equals;
    }

}
