/*
 * Identifies a candidate word by its owning filter, text and source table so that a hash set can
 * spot repeated candidates, and carries the word's frequency as an integer score for misspelling
 * comparisons. Equality and hashing ignore the score, so keys for the same word and table match
 * even when their frequencies differ.
 */
package com.solrefen.prediction2;

import com.solrefen.prediction.FrequentWord;

/**
 * Private class used to track suggestions without duplicates
 */
final class SuggestionKey {
    private String word;
    private int table;
    private int score;
    final WordQueryFilter owner;
    
    public SuggestionKey(WordQueryFilter owner, FrequentWord w) {
        this.owner = owner;
        this.word = w.getText();
        this.table = w.getSourceTable();
        this.score = (int) w.getFrequency();
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // The owner enters the hash just as it enters equals, so keys built by different filters
        // never match; the owner must not be null, or both methods throw.
        result = prime * result + owner.hashCode();
        result = prime * result + ((word == null) ? 0 : word.hashCode());
        result = prime * result + table;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SuggestionKey other = (SuggestionKey) obj;
        if (!owner.equals(other.owner)) {
            return false;
        }
        if (word == null) {
            if (other.word != null) {
                return false;
            }
        } else if (!word.equals(other.word)) {
            return false;
        }
        if (table != other.table) {
            return false;
        }
        return true;
    }

    /**
     * @return the word
     */
    public final String getWord() {
        return word;
    }

    /**
     * @return the table
     */
    public final int getTable() {
        return table;
    }

    /**
     * @return the score
     */
    public final int getScore() {
        return score;
    }
}
