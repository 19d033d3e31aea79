/*
 * Implements CostModel for the decoder: computeCost turns per-table frequencies into one score,
 * and quantize rounds that score and passes it with the key to BaseResolver.computeFitnessLenient.
 * Each frequency is scored by the overridable computeFrequencyScore, which here goes through a
 * ConfidenceCalculator made with the same logger.
 */
package com.solrefen.confidence;

import com.solrefen.api.ClientLogger;
import com.solrefen.decode.CostModel;
import com.solrefen.correction.BaseResolver;

public class BaseScorer implements CostModel {
    protected ClientLogger logger;
    protected ConfidenceCalculator calculator;

    public BaseScorer(ClientLogger clientLogger) {
        logger = clientLogger;
        calculator = new ConfidenceCalculator(clientLogger);
    }

    @Override
    public final double computeCost(int[] frequencyValues) {
        double score = 0;
        if (frequencyValues == null) {
            return score;
        }
        // Frequency i is scored as table i; a table counts as present only when its frequency is
        // above zero, and a null array costs 0.
        boolean has2Ngram = frequencyValues.length > 1 && frequencyValues[1] > 0;
        boolean has3Ngram = frequencyValues.length > 2 && frequencyValues[2] > 0;

        // The highest table present gets full weight and the others little: scores 100, 200, 300
        // give 10 + 40 + 300 = 350.
        if (has3Ngram) {

            score += computeFrequencyScore(frequencyValues[0], 0) * 0.10;

            score += computeFrequencyScore(frequencyValues[1], 1) * 0.20;

            score += computeFrequencyScore(frequencyValues[2], 2) * 1;

        } else if (has2Ngram) {

            score += computeFrequencyScore(frequencyValues[0], 0) * 0.2;

            score += computeFrequencyScore(frequencyValues[1], 1) * 1;

        } else {

            score += computeFrequencyScore(frequencyValues[0], 0);

        }


        return score;
    }

    @Override
    public final int quantize(int key, double value) {
        return BaseResolver.computeFitnessLenient(key, (int) Math.round(value));
    }

    /**
     * Compute fitness of a candidate from its frequency in the given table,
     * by conversion to confidence space.
     *
     * @param frequency corresponding to the candidate
     * @param sourceTable id from which the candidate originated
     * @return the confidence score, 0 when the frequency is -1
     */
    public int computeFrequencyScore(int frequency, int sourceTable) {
        int score;
        if (frequency == -1)
            score = 0;
        else {
            int confidence = calculator.bucketToConfidence(sourceTable, frequency);
            // A frequency of 1 is divided by (26 - table) / 10: table 0 interpolates 210, and
            // dividing by 2.6 gives 81.
            if (frequency == 1)
                confidence = (int) Math.round(1d * confidence / ((20d + (6 - sourceTable)) / 10d));
            score = confidence;
        }
        return score;
    }

}
