/*
 * Scores a frequency with the static step table of bucketToConfidenceScore instead of
 * interpolation, with no extra damping for a frequency of 1.
 */
package com.solrefen.confidence;

import com.solrefen.api.ClientLogger;

public final class AlternativeScorer extends BaseScorer {
    public AlternativeScorer(ClientLogger clientLogger) {
        super(clientLogger);
    }


    @Override
    public final int computeFrequencyScore(int frequency, int table) {
        int score;
        if (frequency == -1)
            score = 0;
        else {
            score = ConfidenceCalculator.bucketToConfidenceScore(table, frequency);
        }
        return score;
    }
}
