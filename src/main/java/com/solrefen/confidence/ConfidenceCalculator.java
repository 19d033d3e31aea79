/*
 * Turns candidate words' table and frequency into confidence numbers and ranks them.
 * rankCandidates scores each FrequentWord with bucketToConfidence, damps words seen once, applies
 * language-specific boosts and collects every score of the same word in a descending list. It then
 * sums those lists with decaying weights and drains a priority queue to return RankedWords from
 * highest to lowest combined confidence. bucketToConfidence is a piecewise-linear map per table
 * built on interpolateConfidence and ConfidencePoint. frequencyScore and bucketToConfidenceScore
 * are separate static step tables whose results are multiplied by 73.
 */
package com.solrefen.confidence;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.FrequentWord;
import com.solrefen.prediction.RankedWord;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class ConfidenceCalculator {

    /**
     * Confidence values, ten buckets per row.
     */
    public final int[][] confidenceTable = {{2, 3, 5, 7, 18, 24, 34, 40, 46, 52}, {58, 61, 64, 67, 70, 73, 76, 79, 82, 85},
            {82, 86, 90, 95, 99, 99, 99, 99, 99, 100}, {62, 65, 69, 73, 77, 78, 79, 79, 79, 80},
            {72, 76, 80, 85, 89, 89, 89, 89, 89, 90}, {82, 86, 90, 95, 99, 99, 99, 99, 99, 100}};

    /**
     * Maximum suggestion word count plus one, read once at construction; rankCandidates uses it as
     * the base of its frequency-of-one divisor.
     */
    protected int sampleCount;
    /**
     * The {@link ClientLogger} to use for debugging.
     */
    protected ClientLogger logger;

    /**
     * Initialize the calculator.
     *
     * @param clientLogger The {@link ClientLogger} object to use for logging.
     */
    public ConfidenceCalculator(ClientLogger clientLogger) {
        logger = clientLogger;
        sampleCount = SuggestionLimits.getInstance().getMaxWords() + 1;

    }

    /**
     * Rank the incoming candidates by the likelihood that they represent the
     * intended word.
     *
     * @param candidates The words to be ranked.
     * @param test       The context of the words.
     * @return A list of {@link RankedWord} sorted by most likely to least likely.
     */
    public final List rankCandidates(final List candidates, final WordSequence test) {
        // Each trace is guarded by isLoggable, so its message string is only built when that
        // returns true.
        if (logger.isLoggable()) {
            logger.verbose("by table: " + candidates);
        }

        // Keyed by the candidate itself, so candidates that compare equal pool their scores in one
        // list, kept in descending order.
        Map rankingScores = new HashMap();

        // collect the confidence scores of each word, highest first
        for (Iterator word = candidates.iterator(); word.hasNext(); ) {
            FrequentWord myWord = (FrequentWord) word.next();
            test.size();

            // Only logged; a frequency of 47 gives bucket 4.
            int frequencyBucket = (int) Math.floor(1d * myWord.getFrequency() / 10d);

            if (logger.isLoggable()) {
                logger.verbose("CONFIDENCE " + myWord.getImage() + " table=" + myWord.getSourceTable() + " frequencyBucket=" + myWord.getFrequency() + " bucket=" + frequencyBucket);
            }

            // Table 0 with frequency 30 gives 500, and table 1 with frequency 50 gives 7150; see
            // bucketToConfidence.
            int confidence = bucketToConfidence(myWord.getSourceTable(), myWord.getFrequency());

            if (logger.isLoggable()) {
                logger.verbose("CONFIDENCE bucketToConfidenceFunction" + " confidence=" + confidence);
            }

            // A word seen only once is divided by (20 + sampleCount - table) / 10. With
            // sampleCount 6, table 0 and confidence 210, the divisor is 2.6 and the result 81.
            // Higher tables get a smaller divisor, so they are damped less.
            if (myWord.getFrequency() == 1) {
                confidence = (int) Math.round(confidence * 1d / ((20d + (sampleCount - myWord.getSourceTable())) / 10d));
            }
            // Boosts depend on the current language; any other language leaves the confidence
            // unchanged. Setting i'll to 20000 puts it far above the 9999 peak that
            // bucketToConfidence reaches for frequencies up to 100.
            String language = LanguageManager.getInstance().getCurrentLanguage();
            if (language.equals("en")) {
                if (myWord.getWord().contains("\'")) {
                    if (myWord.getWord().equalsIgnoreCase("i\'ll")) {
                        confidence = 20000;
                    } else if (myWord.getWord().equalsIgnoreCase("we\'ll")) {
                        confidence = confidence * 2;
                    } else if (myWord.getWord().equalsIgnoreCase("we\'re")) {
                        confidence = confidence * 2;
                    }
                }
            } else if (language.equals("he")) {
                // Doubling happens once per candidate, however many double quotes the word holds.
                if (myWord.getWord().contains("\"")) {
                    confidence = confidence * 2;
                }
            }
            if (logger.isLoggable()) {
                logger.verbose("CONFIDENCE adjustForLowFrequency" + " confidence=" + confidence);
            }

            if (logger.isLoggable()) {
                logger.verbose("CONFIDENCE " + myWord + " confidence=" + confidence);
            }

            // Insertion keeps the list descending: for [900, 300] a new 500 goes in at index 1,
            // giving [900, 500, 300]. A value not above any entry falls through to the append, so
            // ties go after existing equal scores. The break is needed because the list is
            // modified under its iterator.
            List myWordScores = (List) rankingScores.get(myWord);
            if (myWordScores != null) {
                int idx = 0;
                for (Iterator i = myWordScores.iterator(); i.hasNext(); ) {
                    int value = ((Integer) (i.next())).intValue();
                    if (confidence > value) {
                        myWordScores.add(idx, Integer.valueOf(confidence));
                        break;
                    }
                    idx++;
                }
                if (idx == myWordScores.size()) {
                    myWordScores.add(idx, Integer.valueOf(confidence));
                }
            } else {
                myWordScores = new LinkedList();
                myWordScores.add(Integer.valueOf(confidence));
                rankingScores.put(myWord, myWordScores);
            }
        }

        // The queue orders by queueOrder, highest rank first; 10 is only the initial capacity.
        PriorityQueue sorted = new PriorityQueue(10, queueOrder);

        for (Iterator word = rankingScores.keySet().iterator(); word.hasNext(); ) {
            int combinedConfidence = 0;
            int ngramIndex = 0;

            Word currentWord = (Word) word.next();

            List myWordScores = (List) rankingScores.get(currentWord);
            for (Iterator i = myWordScores.iterator(); i.hasNext(); ) {
                int score = ((Integer) i.next()).intValue();

                // The first, highest score is weighted 1, the next 0.2, then 0.1 and so on. Each
                // product is rounded before summing, so scores [8000, 5000] combine to 8000 + 1000
                // = 9000.
                double weightedScore = weights[ngramIndex] * score;
                long finalWeightedScore = Math.round(weightedScore);

                combinedConfidence = (int) (combinedConfidence + finalWeightedScore);

                ++ngramIndex;
            }
            if (logger.isLoggable()) {
                logger.verbose("CONFIDENCE " + currentWord + " combinedConfidence=" + combinedConfidence);
            }

            sorted.add(new RankedWord(currentWord, combinedConfidence));
        }

        // each Word goes into an intermediate data structure, sorted by
        // combinedConfidence

        List ranked = new LinkedList();

        // A PriorityQueue's iterator is not in priority order, so the queue is drained with remove
        // to get the ranking from highest to lowest.
        while (!sorted.isEmpty()) {
            ranked.add(sorted.remove());
        }

        return ranked;
    }

    /**
     * Map a frequency seen in the given table to a confidence score by
     * linear interpolation between two points.
     *
     * @param table     The table this word appeared in
     * @param frequency The frequency observed count
     * @return confidence measured
     */
    public final int bucketToConfidence(int table, long frequency) {
        // Tables other than 0, 1 and 2 return 0. Frequencies are not clamped, so values above 100
        // keep following the last segment's slope.
        int confidence = 0;






        // Table 0 has a shallow segment up to 30 and a steep one after: frequency 30 gives 200 +
        // 10 * 30 = 500, while 31 gives 500 - 1947 + 4700 / 70 * 31, about 634.
        if (table == 0)
        {
            if (frequency <= 30) {
                confidence = interpolateConfidence(
                        new ConfidencePoint(0, 200),
                        new ConfidencePoint(30, 500),
                        0,
                        frequency);
            } else {
                confidence = interpolateConfidence(
                        new ConfidencePoint(30, 500),
                        new ConfidencePoint(100, 5200),
                        1947,
                        frequency);
            }
        } else if (table == 1)
        {
            // Single segment: frequency 50 gives 5800 + 27 * 50 = 7150.
            confidence = interpolateConfidence(
                    new ConfidencePoint(0, 5800),
                    new ConfidencePoint(100, 8500),
                    0,
                    frequency);
        } else if (table == 2)
        {
            // Table 2 rises quickly to 9500 at frequency 40, then flattens: 41 gives 9500 - 341 +
            // 499 / 60 * 41, about 9500.
            if (frequency <= 40) {
                confidence = interpolateConfidence(
                        new ConfidencePoint(0, 8200),
                        new ConfidencePoint(40, 9500),
                        0,
                        frequency);
            } else {
                confidence = interpolateConfidence(
                        new ConfidencePoint(40, 9500),
                        new ConfidencePoint(100, 9999),
                        341,
                        frequency);
            }
        }




        return confidence;
    }

    /**
     * Returns p1.confidence - offset + slope * frequency, with the slope taken in double from the
     * two points. The frequency is not shifted by p1.bucket, so offset alone sets where the second
     * segment starts.
     */
    private static int interpolateConfidence(ConfidencePoint p1, ConfidencePoint p2, int offset, long frequency) {
        int bucketDelta = p2.bucket - p1.bucket;
        return (int) Math.round(p1.confidence - offset + (double) (p2.confidence - p1.confidence) / bucketDelta * frequency);
    }


    /**
     * Orders RankedWords by decreasing rank.
     */
    private Comparator queueOrder = new Comparator() {


        @Override
        public final int compare(Object object1, Object object2) {
            RankedWord word1 = (RankedWord) object1;
            RankedWord word2 = (RankedWord) object2;

            // Words that are equal compare as 0; otherwise the higher rank comes first.
            return word1.equals(word2) ? 0 : (word1.getRank() > word2.getRank() ? -1 : 1);
        }
    };

    /**
     * Weights applied to a word's scores, highest score first.
     */

    private final double[] weights = {1, 0.2, 0.1, 0.05, 0.02, 0.01};

    /**
     * Scale applied to frequency scores.
     */
    private final int MAX_CONFIDENCE_SCORE = 73;



    /**
     * Score of a word by its source table and frequency, scaled by 73.
     */
        final public static int frequencyScore(FrequentWord myWord) {
        // Counts of 1 or less, and tables other than 0 to 2, score 0 before scaling. Each table
        // caps its top formula: table 2 with count 8 gives min(126, 162) = 126, times 73 = 9198,
        // and the cap of 162 is reached at count 26.
        int score = 0;
        int table = myWord.getSourceTable();
        // The long frequency is narrowed to int before the thresholds are tested.
        int count = (int) myWord.getFrequency();
        switch (table) {
            case 2:
                if(count >= 8)
                    score = Math.min(110 + count * 2, 162);
                else if(count >= 7)
                    score = 117;
                else if (count >= 6)
                    score = 106;
                else if (count >= 5)
                    score = 93;
                else if (count >= 4)
                    score = 63;
                else if (count >= 3)
                    score = 44;
                else if (count > 1)
                    score = 34 + count;
                break;
            case 1:
                if(count >= 12)
                    score = Math.min(100 + count * 2, 153);
                else if(count >= 11)
                    score = 106;
                else if(count >= 10)
                    score = 93;
                else if(count >= 9)
                    score = 83;
                else if(count >= 8)
                    score = 76;
                else if(count >= 7)
                    score = 64;
                else if(count >= 6)
                    score = 54;
                else if (count >= 5)
                    score = 45;
                else if (count > 1)
                    score = count + 34;
                break;
            // Table 0 ranges from 15 at count 2 up to the cap of 60, reached from count 16 on.
            case 0:
                if (count >= 15)
                    score = Math.min(29 + count * 2, 60);
                else if (count >= 12)
                    score = 24 + count;
                else if (count >= 9)
                    score = 14 + count;
                else if (count > 1)
                    score = count + 13;
        }
        score *= 73;
        return score;
    }

    /**
     * Score of an observed count in the given table, scaled by 73.
     * @param table
     *            The table this word appeared in
     * @param countVal
     *            The observed long count
     * @return the scaled score
     */
        public final static int bucketToConfidenceScore(int table, long countVal) {
        // Unlike frequencyScore, any count of 1 or more scores, so a single sighting in table 2
        // gives 45 * 73 = 3285. Zero, negative counts and unknown tables give 0.
        int score = 0;
        int count = (int)countVal;
        switch(table) {
            case 2:
                if(count >= 9)
                    score = Math.min(110 + count * 2, 162);
                else if(count >= 8)
                    score = 118;
                else if(count >= 7)
                    score = 112;
                else if(count >= 6)
                    score = 106;
                else if(count >= 5)
                    score = 92;
                else if(count >= 4)
                    score = 73;
                else if(count >= 3)
                    score = 63;
                else if(count >= 2)
                    score = 54;
                else if(count > 0)
                    score = 45;
                break;
            case 1:
                // Table 1 with count 9 gives min(123, 143) = 123, scaled to 8979; the cap is
                // reached at count 19.
                if(count >= 9)
                    score = Math.min(105 + count * 2, 143);
                else if(count >= 8)
                    score = 113;
                else if(count >= 7)
                    score = 103;
                else if(count >= 6)
                    score = 93;
                else if(count >= 5)
                    score = 83;
                else if(count >= 4)
                    score = 73;
                else if(count >= 3)
                    score = 64;
                else if(count >= 2)
                    score = 54;
                else if(count > 0)
                    score = 45;
                break;
            case 0:
                // Table 0 stays lowest: count 6 gives 50, scaled to 3650, and the score is capped
                // at 59 from count 11.
                if(count >= 6)
                    score = Math.min(38 + count * 2, 59);
                else if(count >= 5)
                    score = 43;
                else if(count >= 4)
                    score = 37;
                else if(count >= 3)
                    score = 26;
                else if(count >= 2)
                    score = 18;
                else if(count > 0)
                    score = 12;
        }
        score *= 73;
        return score;
    }

    public final void detachLogger() {
        logger = null;
    }


}
