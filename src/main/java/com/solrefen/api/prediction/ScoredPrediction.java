/*
 * Extends Prediction with an integer score and, through the seven-argument constructor, a copied
 * context list and a Word. The five-argument constructor runs Prediction's hint checks and
 * suggestion copy, then stores the score; the longer one chains to it and then copies the context.
 * toString reports the hints, score and suggestions, flags from the top suggestion when it is a
 * PsychicSuggestion, and the context. equals and hashCode add only the score to the parent's
 * fields, so context and word do not affect equality.
 */
package com.solrefen.api.prediction;

import com.solrefen.prediction.PsychicSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Prediction} that also carries a score, and optionally a context
 * and a word.
 */
public final class ScoredPrediction
    extends Prediction {

    /**
     * The score of this prediction.
     */
    private Integer score;

    /**
     * Null when built with the five-argument constructor, which toString then prints as
     * "context:null".
     */
    private List context;

    /**
     * Set only by the seven-argument constructor; it plays no part in equals or hashCode.
     */
    private Word word;

    /**
     * Creates a new prediction for the given input context.
     * 
     * @param hintStart
     *            The first part of the previously input text.
     * @param hintEnd
     *            The second part of the previously input text.
     * @param suggestions
     *            The list of word suggestions available for the prediction
     *            problem.
     * @throws IllegalArgumentException
     *             If any of the input text arguments are null.
     */
    public ScoredPrediction(int score, String hintStart, String hintEnd,
            List suggestions, Long timestamp, List context, Word word) {
        this(score, hintStart, hintEnd, suggestions, timestamp);
        // context must not be null, because size() is called on it; copying it into a new
        // ArrayList keeps later changes to the caller's list out.
        this.context = new ArrayList(context.size());
        this.context.addAll(context);
        this.word = word;
    }

    /**
     * Creates a new prediction for the given input context.
     * 
     * @param score
     *            the score for this prediction
     * @param hintStart
     *            The first part of the previously input text. Cannot be null.
     * @param hintEnd
     *            The second part of the previously input text. Cannot be null.
     * @param suggestions
     *            The list of word suggestions available for the prediction
     *            problem.
     * @throws IllegalArgumentException
     *             If any of the input text arguments are null.
     */
    public ScoredPrediction(int score, String hintStart, String hintEnd,
            List suggestions, Long timestamp) {
        // The Long timestamp is unboxed for Prediction's long parameter, so a null timestamp
        // throws NullPointerException.
        super(hintStart, hintEnd, suggestions, timestamp);

        // The int is boxed into score, which these constructors therefore never leave null, so
        // unboxing in getScore cannot throw for objects built here.
        this.score = score;
    }

    public final int getScore() {
        return score;
    }

    @Override
    public final String toString() {
        String result;
        // Hints are never null here, because both constructors pass through Prediction's checks;
        // "empty list" needs both hints empty and no suggestions.
        if (getHintStart().length() == 0 && getHintEnd().length() == 0 && getSuggestions().size() == 0 ) {
            result = "empty list";
        } else {
            StringBuilder builder = new StringBuilder();
            // Example: hints "ab" and "c", score 5 and one suggestion x:3 give "hint: (ab|c,5)
            // suggestions:  [x:3] context:null", with two spaces because of the extra " " appended
            // below.
            builder.append("hint: (")
                .append(getHintStart()).append("|")
                .append(getHintEnd()).append(",")
                .append(score).append(") suggestions: ");

            builder.append(" ").append(getSuggestions().toString());

            if (getSuggestions().size() > 0) {
                // The first suggestion is cast to ScoredWord, so any other type at the head of the
                // list throws ClassCastException.
                ScoredWord scoredWord = (ScoredWord) (getSuggestions().get(0));
                // Flags of the top suggestion
                if (scoredWord instanceof PsychicSuggestion) {
                    if (((PsychicSuggestion) scoredWord).isLocked())
                        builder.append(" autoText");
                    if (((PsychicSuggestion) scoredWord).isConfirmed())
                        builder.append(" autoCorrection");
                    if (((PsychicSuggestion) scoredWord).isRejected())
                        builder.append(" autoCompletion");
                }
            }
            builder.append(" context:" + context);
            result = builder.toString();
        }
        return result;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        // The score is folded into the parent's hash, so objects equal by equals still hash
        // equally.
        result = PRIME * result + ((score == null) ? 0 : score.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // super.equals already rejects null and a different class, so the getClass check below
        // only confirms it before the cast.
        if (!super.equals(obj)) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final ScoredPrediction other = (ScoredPrediction) obj;
        if (score == null) {
            if (other.score != null) {
                return false;
            }
        } else if (!score.equals(other.score)) {
            return false;
        }
        return true;
    }
}
