/*
 * Holds two hint strings from an input context, a list of suggested words and a creation
 * timestamp. The full constructor rejects null hints and copies the suggestions through
 * setSuggestions, so the caller's list is never shared. The no-arg constructor leaves every field
 * null, which hashCode, equals and toString all tolerate. Equality and hash cover the hints and
 * suggestions but not the timestamp, so two predictions that differ only in time are equal.
 * ScoredPrediction extends this class and adds a score.
 */
package com.solrefen.api.prediction;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a set of possible word completions, given a particular input text
 * context.
 */
public class Prediction {

    /**
     * The input text used to generate the prediction.
     */
    private String hintStart;
    /**
     * The second part of the input text; the constructor applies the same non-null rule as for
     * hintStart.
     */
    private String hintEnd;

    /**
     * The list of words predicted to represent a likely next input.
     */
    private List suggestions;

    /**
     * Timestamp given when the prediction was created.
     */
    private long timestamp;

    /**
     * Creates a new prediction for the given input context.
     * 
     * @param hintStart
     *            The first part of the previously input text. Cannot be null.
     * @param hintEnd
     *            The second part of the previously input text. Cannot be null.
     * @param suggestions
     *            the suggested words; copied into a new list.
     * @param timestamp
     *            the time this suggestion was started
     * 
     * @throws IllegalArgumentException
     *             If any of the input text arguments are null.
     * 
     * @see #suggestions
     */
    public Prediction(String hintStart, String hintEnd, List suggestions,
            long timestamp) {
        super();

        if (this.hintStart != null) {
            throw new IllegalStateException(
                    "Prediction is immutable. Changes cannot be made to hintStart once set.");
        } else {
            // A null hint throws IllegalArgumentException, so any object made by this constructor
            // has non-null hints.
            if (hintStart == null) {
                throw new IllegalArgumentException(
                        "hintStart cannot be null");
            }
            this.hintStart = hintStart;
        }
        if (this.hintEnd != null) {
            throw new IllegalStateException(
                    "Prediction is immutable. Changes cannot be made to hintEnd once set.");
        } else {
            if (hintEnd == null) {
                throw new IllegalArgumentException(
                        "hintEnd cannot be null");
            }
            this.hintEnd = hintEnd;
        }
        // A null or empty suggestions argument becomes an empty list, never null.
        this.setSuggestions(suggestions);
        // The timestamp is stored as given, with no range check, and plays no part in equals or
        // hashCode.
        this.timestamp = timestamp;
    }

    /**
     * Creates an empty prediction.
     */
    public Prediction() {
        // Every field stays null here, including suggestions, so getSuggestions returns null until
        // setSuggestions is called.
        super();
    }

    /**
     * Returns the first part of the input text.
     * 
     * @return the first part of the context of the predicted word.
     * @see #hintStart
     */
    public final String getHintStart() {
        return hintStart;
    }

    /**
     * Returns the second part of the input text.
     * 
     * @return the second part of the context of the predicted word.
     * @see #hintEnd
     */
    public final String getHintEnd() {
        return hintEnd;
    }

    /**
     * Returns the current list of word completions associated with this
     * prediction.
     * 
     * @return a list of predicted words.
     * @see #suggestions
     */
    public final List<ScoredWord> getSuggestions() {
        // Returns the internal list itself, so changes the caller makes to it change this
        // prediction; elements are not type-checked, because setSuggestions takes a raw List.
        return suggestions;
    }

    /**
     * Replaces the list of word completions associated with this prediction
     * with a copy of the given list.
     * 
     * @param suggestions
     *            a list of predicted words; may be null.
     * @see #suggestions
     */
    public final void setSuggestions(List suggestions) {
        // Always builds a new LinkedList, so later changes to the argument do not reach this
        // prediction.
        this.suggestions = new LinkedList();
        if (suggestions != null && suggestions.size() > 0)
            this.suggestions.addAll(suggestions);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: hints "ab" and "c" with one suggestion printing as x:3 give "(ab,c) [x:3]".
        sb.append("(").append(hintStart).append(",").append(hintEnd)
                .append(") ").append(suggestions);

        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Folds in hintEnd, hintStart and suggestions in that order and leaves out the timestamp,
        // matching the fields equals compares.
        result = PRIME * result + ((hintEnd == null) ? 0 : hintEnd.hashCode());
        result = PRIME * result
                + ((hintStart == null) ? 0 : hintStart.hashCode());
        result = PRIME * result
                + ((suggestions == null) ? 0 : suggestions.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        final Prediction other = (Prediction) obj;
        if (hintEnd == null) {
            if (other.hintEnd != null) {
                return false;
            }
        } else if (!hintEnd.equals(other.hintEnd)) {
            return false;
        }
        if (hintStart == null) {
            if (other.hintStart != null) {
                return false;
            }
        } else if (!hintStart.equals(other.hintStart)) {
            return false;
        }
        if (suggestions == null) {
            if (other.suggestions != null) {
                return false;
            }
        } else if (!suggestions.equals(other.suggestions)) {
            return false;
        }
        return true;
    }
}
