package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;
import com.solrefen.config.SuggestionLimits;

public final class FrequentWord extends Word {
    private long frequency;
    private int sourceTable;

    
    /**
     * Builds a new FrequentWord.
     * 
     * @param image -- used to init the word in parent class
     * @param sourceTable -- used to set sourceTable
     * @param frequency -- used to set frequency
     */
    public FrequentWord(String image, int sourceTable, long frequency) {
        super(image);
        this.frequency = frequency;
        // Accepted range is 0 to getMaxWords() inclusive; the check runs after the superclass is
        // built, but a throw still hands no object to the caller.
        if ((sourceTable < 0) || (sourceTable > SuggestionLimits.getInstance().getMaxWords())) {
            throw new IllegalArgumentException("Illegal source table: " + sourceTable);
        }
        this.sourceTable = sourceTable;
    }

    
    /**
     * Default constructor.
     */
    public FrequentWord() {
    }

    /**
     * @return the frequency
     */
    public final long getFrequency() {
        // Zero when built by the default constructor, which also skips the sourceTable check.
        return frequency;
    }

    /**
     * @return the sourceTable
     */
    public final int getSourceTable() {
        return sourceTable;
    }

    /**
     * @return string repr
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getImage());
        // The frequency is printed under the label "frequency bucket".
        sb.append(" [frequency bucket=").append(frequency);
        sb.append(", sourceTable=").append(sourceTable).append("]");
        return sb.toString();
    }
}
