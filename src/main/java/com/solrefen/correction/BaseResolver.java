/*
 * Scores and picks spelling corrections for a sequence of typed keys. suggest splits the raw key
 * text into one char array per key, and getCandidates hands those arrays (when there are at least
 * two) to a subclass's collectCandidates. Subclasses can pass dictionary trie indices to
 * addCandidate, which turns each word into a ScoredCorrection and queues it; filterCandidates
 * reduces a ranked word list to its single fittest entry. Fitness comes from piecewise tables over
 * a distance score and a confidence, resolved by interpolate. The languageModelEnabled flag
 * chooses the dictionary, the fitness cutoff in addCandidate and the tag in log names.
 */
package com.solrefen.correction;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Word;
import com.solrefen.confidence.TypingScorer;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.CorrectionType;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.trie.BaseTrieModel;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Subclasses supply collectCandidates and may store a name in word; the rest of the Corrector
 * contract is fixed here as final methods.
 */
public abstract class BaseResolver implements Corrector
{
    /**
     * Orders ScoredCorrection objects so that the better one sorts first: in a PriorityQueue built
     * with it, the head has the highest fitness.
     */
    private class CandidateComparator
        implements Comparator
    {

        public int compare(Object first, Object second)
        {
            ScoredCorrection firstCorrection = (ScoredCorrection)first;
            ScoredCorrection secondCorrection = (ScoredCorrection)second;
            // Subtracting first from second makes the order descending: a fitness of 9000 against
            // 8000 gives -1000, so the 9000 entry comes first.
            int fitnessDiff = secondCorrection.getFitness() - firstCorrection.getFitness();
            if(fitnessDiff != 0)
                return fitnessDiff;
            // Equal fitness falls back to the larger distance score, then the larger confidence,
            // both also descending.
            int distanceDiff = secondCorrection.getDistance() - firstCorrection.getDistance();
            if(distanceDiff != 0)
                return distanceDiff;
            else
                return secondCorrection.getConfidence() - firstCorrection.getConfidence();
        }

        private CandidateComparator()
        {
        }

    }


    /**
     * Name returned by getName and embedded in the log name; nothing in this class assigns it, so
     * it stays null unless a subclass sets it.
     */
    protected String word;
    /**
     * One comparator instance shared by every use in this resolver; it holds no state, so reusing
     * it across queues is harmless.
     */
    protected final Comparator comparator = new CandidateComparator();
    protected ClientLogger logger;
    /**
     * When true, words come from the shared language model and addCandidate drops candidates below
     * fitness 300; when false, the user model is used and every scored word is kept.
     */
    protected boolean languageModelEnabled;
    /**
     * Short tag appended to getResolverName so log lines show which model a resolver ran against.
     */
    protected String modelTag;

    /**
     * Fixes the model choice for the lifetime of the object; the tag is derived once here and
     * never recomputed.
     */
    public BaseResolver(ClientLogger logger, boolean languageModelEnabled)
    {
        this.logger = logger;
        this.languageModelEnabled = languageModelEnabled;
        if(languageModelEnabled)
            modelTag = "LM";
        else
            modelTag = "ULM";
    }

    // Maps a distance score and a confidence to a fitness by interpolating inside a table cell.
    public static int computeFitness(int distance, int confidence)
    {
        // These defaults serve branches that skip an assignment: every 9000 confidence bin relies
        // on confidenceLow staying 9000, and confidenceHigh stays 0 only in the branch for
        // negative distances.
        int confidenceLow = 9000;
        int fitnessHigh = 5000;
        int confidenceHigh = 0;
        int fitnessLow;
        int distanceLow;
        int distanceHigh;
        // Distance bands are tested from the top down, so each band covers its lower edge up to
        // the next edge: 95, 90, 85, 80, 75, 70, 65 and 60 are five wide, 50, 40 and 30 are ten
        // wide, 10 is twenty wide and 0 is ten wide.
        if(distance >= 95)
        {
            distanceLow = 95;
            distanceHigh = 100;
            // Inside each distance band, confidence is checked from 11000 downward; each bin gives
            // the confidence range and the fitness range that interpolate maps the point onto.
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 11200;
                fitnessHigh = 11800;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 10600;
                fitnessHigh = 11200;
            } else
            if(confidence >= 9000)
            {
                // confidenceLow is left at its default of 9000. Example: distance 97, confidence
                // 9500 gives fractions 0.5 and 0.4, average 0.45, times 600 plus 10000, so 10270.
                confidenceHigh = 10000;
                fitnessLow = 10000;
                fitnessHigh = 10600;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 9400;
                fitnessHigh = 10000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 8600;
                fitnessHigh = 9400;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 7800;
                fitnessHigh = 8600;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 7000;
                fitnessHigh = 7800;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 6200;
                fitnessHigh = 7000;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 5400;
                fitnessHigh = 6200;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 4400;
                fitnessHigh = 5400;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 3300;
                fitnessHigh = 4400;
            } else
            if(confidence >= 700)
            {
                // Below 1000 the bins widen, 700 to 1000 and then 0 to 700, with a steep fitness
                // drop, so a low-frequency word loses most of its score here.
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 1700;
                fitnessHigh = 3300;
            } else
            {
                // Confidence values under 700, and negative ones, land in this last bin; a
                // negative confidence gives a fraction below zero, and interpolate then raises any
                // result below 100 to 100.
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 1700;
            }
        } else
        if(distance >= 90)
        {
            // Example in this band: distance 92 with confidence 7500 uses fitness 7500 to 8300;
            // fractions 0.5 and 0.4 average to 0.45, and 0.45 times 800 plus 7500 gives 7860.
            distanceLow = 90;
            distanceHigh = 95;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 10400;
                fitnessHigh = 11100;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 9700;
                fitnessHigh = 10400;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 9000;
                fitnessHigh = 9700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 8300;
                fitnessHigh = 9000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 7500;
                fitnessHigh = 8300;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 6700;
                fitnessHigh = 7500;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 5900;
                fitnessHigh = 6700;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 5100;
                fitnessHigh = 5900;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 4300;
                fitnessHigh = 5100;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 3600;
                fitnessHigh = 4300;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 3200;
                fitnessHigh = 3600;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 1600;
                fitnessHigh = 3200;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 1600;
            }
        } else
        if(distance >= 85)
        {
            // Example: distance 85 with confidence 8000 sits at the low corner of both ranges, so
            // both fractions are 0 and the result is exactly fitnessLow, 7300.
            distanceLow = 85;
            distanceHigh = 90;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 9400;
                fitnessHigh = 10100;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 8700;
                fitnessHigh = 9400;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 8000;
                fitnessHigh = 8700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 7300;
                fitnessHigh = 8000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 6400;
                fitnessHigh = 7300;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 5500;
                fitnessHigh = 6400;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 4700;
                fitnessHigh = 5500;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 4100;
                fitnessHigh = 4700;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 5000;
                fitnessLow = 3700;
                fitnessHigh = 4100;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 3300;
                fitnessHigh = 3700;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 2900;
                fitnessHigh = 3300;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 1400;
                fitnessHigh = 2900;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 1400;
            }
        } else
        if(distance >= 80)
        {
            // Example: distance 84 with confidence 11500 gives fractions 0.5 and 0.8, average
            // 0.65; 0.65 times 700 plus 8400 rounds to 8855.
            distanceLow = 80;
            distanceHigh = 85;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 8400;
                fitnessHigh = 9100;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 7700;
                fitnessHigh = 8400;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 7000;
                fitnessHigh = 7700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 6300;
                fitnessHigh = 7000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 5400;
                fitnessHigh = 6300;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 4500;
                fitnessHigh = 5400;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 3600;
                fitnessHigh = 4500;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 2900;
                fitnessHigh = 3600;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 2500;
                fitnessHigh = 2900;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 2000;
                fitnessHigh = 2500;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 1500;
                fitnessHigh = 2000;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 600;
                fitnessHigh = 1500;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 600;
            }
        } else
        if(distance >= 75)
        {
            // Example: distance 77 with confidence 4000 gives fractions 0 and 0.4, average 0.2;
            // 0.2 times 800 plus 2700 yields 2860.
            distanceLow = 75;
            distanceHigh = 80;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 7700;
                fitnessHigh = 8300;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 7100;
                fitnessHigh = 7700;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 6500;
                fitnessHigh = 7100;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 5900;
                fitnessHigh = 6500;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 5100;
                fitnessHigh = 5900;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 4300;
                fitnessHigh = 5100;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 3500;
                fitnessHigh = 4300;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 2700;
                fitnessHigh = 3500;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 1900;
                fitnessHigh = 2700;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 1100;
                fitnessHigh = 1900;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 600;
                fitnessHigh = 1100;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 200;
                fitnessHigh = 600;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 200;
            }
        } else
        if(distance >= 70)
        {
            // Example: distance 70 with confidence 2500 falls in the 2000 bin; fractions 0.5 and 0
            // average 0.25, and 0.25 times 400 plus 600 gives 700.
            distanceLow = 70;
            distanceHigh = 75;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 7400;
                fitnessHigh = 8100;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 6700;
                fitnessHigh = 7400;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 6000;
                fitnessHigh = 6700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 5300;
                fitnessHigh = 6000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 4500;
                fitnessHigh = 5300;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 3600;
                fitnessHigh = 4500;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 2800;
                fitnessHigh = 3600;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 1900;
                fitnessHigh = 2800;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 1000;
                fitnessHigh = 1900;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 600;
                fitnessHigh = 1000;
            } else
            if(confidence >= 1000)
            {
                confidenceLow = 1000;
                confidenceHigh = 2000;
                fitnessLow = 300;
                fitnessHigh = 600;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 1000;
                fitnessLow = 200;
                fitnessHigh = 300;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 200;
            }
        } else
        if(distance >= 65)
        {
            // Example: distance 67 with confidence 10500 gives fractions 0.5 and 0.4; 0.45 times
            // 700 plus 5900 rounds to 6215.
            distanceLow = 65;
            distanceHigh = 70;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 6600;
                fitnessHigh = 7300;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 5900;
                fitnessHigh = 6600;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 5200;
                fitnessHigh = 5900;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 4500;
                fitnessHigh = 5200;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 3700;
                fitnessHigh = 4500;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 2900;
                fitnessHigh = 3700;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 2100;
                fitnessHigh = 2900;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 1300;
                fitnessHigh = 2100;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 800;
                fitnessHigh = 1300;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 200;
                fitnessHigh = 800;
            } else
            if(confidence >= 700)
            {
                // This band merges 700 to 2000 into one bin. Distance 65 with confidence 1350
                // gives 0.25 times 100 plus 100, so 125.
                confidenceLow = 700;
                confidenceHigh = 2000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 100;
            }
        } else
        if(distance >= 60)
        {
            // Example: distance 62 with confidence 5500 uses the 5000 bin; fractions 0.5 and 0.4
            // average 0.45, and 0.45 times 700 plus 1300 rounds to 1615.
            distanceLow = 60;
            distanceHigh = 65;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 5700;
                fitnessHigh = 6300;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 5000;
                fitnessHigh = 5700;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 4300;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 3600;
                fitnessHigh = 4300;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 2800;
                fitnessHigh = 3600;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 2000;
                fitnessHigh = 2800;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 1300;
                fitnessHigh = 2000;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 600;
                fitnessHigh = 1300;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 300;
                fitnessHigh = 600;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 200;
                fitnessHigh = 300;
            } else
            if(confidence >= 700)
            {
                confidenceLow = 700;
                confidenceHigh = 2000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 700;
                fitnessLow = 0;
                fitnessHigh = 100;
            }
        } else
        if(distance >= 50)
        {
            // This band is ten wide, so each distance step moves the distance fraction by 0.1.
            // Distance 55 with confidence 6500 gives 0.5 times 600 plus 1100, so 1400.
            distanceLow = 50;
            distanceHigh = 60;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 4200;
                fitnessHigh = 4800;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 3600;
                fitnessHigh = 4200;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 3000;
                fitnessHigh = 3600;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 2400;
                fitnessHigh = 3000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 1700;
                fitnessHigh = 2400;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 1100;
                fitnessHigh = 1700;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 600;
                fitnessHigh = 1100;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 200;
                fitnessHigh = 600;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            if(confidence >= 100)
            {
                // Everything from 100 to 3000 shares one bin with only 50 points of fitness, so
                // confidence barely matters at these distances.
                confidenceLow = 100;
                confidenceHigh = 3000;
                fitnessLow = 50;
                fitnessHigh = 100;
            } else
            {
                // With fitness 0 to 50, any point here computes under 100, so interpolate lifts it
                // to 100. Example: distance 50, confidence 0 gives 0, raised to 100.
                confidenceLow = 0;
                confidenceHigh = 100;
                fitnessLow = 0;
                fitnessHigh = 50;
            }
        } else
        if(distance >= 40)
        {
            // Example: distance 45 with confidence 7500 gives fractions 0.5 and 0.5; 0.5 times 500
            // plus 1500 yields 1750.
            distanceLow = 40;
            distanceHigh = 50;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 3500;
                fitnessHigh = 4000;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 3000;
                fitnessHigh = 3500;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 2500;
                fitnessHigh = 3000;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 2000;
                fitnessHigh = 2500;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 1500;
                fitnessHigh = 2000;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 1000;
                fitnessHigh = 1500;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 500;
                fitnessHigh = 1000;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 150;
                fitnessHigh = 500;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 100;
                fitnessHigh = 150;
            } else
            {
                // Confidence under 3000 shares one bin whose fitness ceiling of 100 means the
                // clamp in interpolate fixes the result at 100.
                confidenceLow = 0;
                confidenceHigh = 3000;
                fitnessLow = 0;
                fitnessHigh = 100;
            }
        } else
        if(distance >= 30)
        {
            // Example: distance 35 with confidence 9000 gives fractions 0 and 0.5, average 0.25;
            // 0.25 times 500 plus 2000 rounds to 2125.
            distanceLow = 30;
            distanceHigh = 40;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 3000;
                fitnessHigh = 3500;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 2500;
                fitnessHigh = 3000;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 2000;
                fitnessHigh = 2500;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 1500;
                fitnessHigh = 2000;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 1000;
                fitnessHigh = 1500;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 500;
                fitnessHigh = 1000;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 200;
                fitnessHigh = 500;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 50;
                fitnessHigh = 100;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 3000;
                fitnessLow = 0;
                fitnessHigh = 50;
            }
        } else
        if(distance >= 10)
        {
            // This band is twenty wide, from 10 to 30. Distance 20 with confidence 10000 gives
            // fractions 0 and 0.5; 0.25 times 500 plus 1700 rounds to 1825.
            distanceLow = 10;
            distanceHigh = 30;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 2200;
                fitnessHigh = 2700;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 1700;
                fitnessHigh = 2200;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 1200;
                fitnessHigh = 1700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 700;
                fitnessHigh = 1200;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 200;
                fitnessHigh = 700;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 50;
                fitnessHigh = 100;
            } else
            {
                // All confidence under 5000 shares one bin with fitness 0 to 50, so the result is
                // the floor of 100 from interpolate.
                confidenceLow = 0;
                confidenceHigh = 5000;
                fitnessLow = 0;
                fitnessHigh = 50;
            }
        } else
        if(distance >= 0)
        {
            // Example: distance 5 with confidence 11000 gives fractions 0 and 0.5; 0.25 times 200
            // plus 1200 yields 1250.
            distanceLow = 0;
            distanceHigh = 10;
            if(confidence >= 11000)
            {
                confidenceLow = 11000;
                confidenceHigh = 12000;
                fitnessLow = 1200;
                fitnessHigh = 1400;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 1000;
                fitnessHigh = 1200;
            } else
            if(confidence >= 9000)
            {
                confidenceHigh = 10000;
                fitnessLow = 800;
                fitnessHigh = 1000;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 500;
                fitnessHigh = 800;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 200;
                fitnessHigh = 500;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 100;
                fitnessHigh = 200;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 50;
                fitnessHigh = 100;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 5000;
                fitnessLow = 0;
                fitnessHigh = 50;
            }
        } else
        {
            // A negative distance leaves both the distance range and the confidence range empty,
            // and interpolate returns 0 for an empty range.
            confidenceLow = 0;
            fitnessHigh = 0;
            distanceLow = 0;
            distanceHigh = 0;
            fitnessLow = 0;
        }
        // Values past the table edges extrapolate: distance 100 with confidence 24000 gives
        // fractions 12 and 1, average 6.5, times 600 plus 11200, which is 15100.
        return interpolate(distance, distanceHigh, distanceLow, fitnessHigh, fitnessLow, confidence, confidenceHigh, confidenceLow);
    }

    // Same mapping with a more lenient table; distances below 40 fall back to computeFitness.
    public static int computeFitnessLenient(int distance, int confidence)
    {
        // The default confidenceLow of 11000 serves every 11000 bin, which sets only the upper
        // end; fitness bounds have no default, so every branch must assign both.
        int confidenceLow = 11000;
        int confidenceHigh = 0;
        int fitnessHigh;
        int fitnessLow;
        int distanceLow;
        int distanceHigh;
        // Distance bands follow the same top-down edges as computeFitness from 95 down to 50, then
        // one band from 40 to 50; anything lower is delegated.
        if(distance >= 95)
        {
            distanceLow = 95;
            distanceHigh = 100;
            if(confidence >= 11000)
            {
                // Example: distance 95 with confidence 11500 gives fractions 0.5 and 0; 0.25 times
                // 300 plus 11500 yields 11575.
                confidenceHigh = 12000;
                fitnessLow = 11500;
                fitnessHigh = 11800;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 11100;
                fitnessHigh = 11500;
            } else
            if(confidence >= 9000)
            {
                // The 9000 bins here reach up to 10600, so the confidence fraction spans 1600.
                // Example: distance 95 with confidence 9800 gives fractions 0.5 and 0; 0.25 times
                // 500 plus 10600 yields 10725.
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 10600;
                fitnessHigh = 11100;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 9900;
                fitnessHigh = 10600;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 9000;
                fitnessHigh = 9900;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 8000;
                fitnessHigh = 9000;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 6800;
                fitnessHigh = 8000;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 5600;
                fitnessHigh = 6800;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 3900;
                fitnessHigh = 5600;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 3400;
                fitnessHigh = 3900;
            } else
            {
                // Everything under 2000 shares one bin. Example: distance 97 with confidence 1000
                // gives fractions 0.5 and 0.4; 0.45 times 2900 plus 500 yields 1805.
                confidenceLow = 0;
                confidenceHigh = 2000;
                fitnessLow = 500;
                fitnessHigh = 3400;
            }
        } else
        if(distance >= 90)
        {
            // Example: distance 92 with confidence 6500 gives fractions 0.5 and 0.4; 0.45 times
            // 1000 plus 7100 yields 7550.
            distanceLow = 90;
            distanceHigh = 95;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 10600;
                fitnessHigh = 10900;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 10200;
                fitnessHigh = 10600;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 9700;
                fitnessHigh = 10200;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 9000;
                fitnessHigh = 9700;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 8100;
                fitnessHigh = 9000;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 7100;
                fitnessHigh = 8100;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 5900;
                fitnessHigh = 7100;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 4700;
                fitnessHigh = 5900;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 3000;
                fitnessHigh = 4700;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 2500;
                fitnessHigh = 3000;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 2000;
                fitnessLow = 350;
                fitnessHigh = 2500;
            }
        } else
        if(distance >= 85)
        {
            // Example: distance 87 with confidence 4500 gives fractions 0.5 and 0.4; 0.45 times
            // 1200 plus 3800 yields 4340.
            distanceLow = 85;
            distanceHigh = 90;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 9700;
                fitnessHigh = 10000;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 9300;
                fitnessHigh = 9700;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 8800;
                fitnessHigh = 9300;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 8100;
                fitnessHigh = 8800;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 7200;
                fitnessHigh = 8100;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 6200;
                fitnessHigh = 7200;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 5000;
                fitnessHigh = 6200;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 3800;
                fitnessHigh = 5000;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 2100;
                fitnessHigh = 3800;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 1600;
                fitnessHigh = 2100;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 2000;
                fitnessLow = 200;
                fitnessHigh = 1600;
            }
        } else
        if(distance >= 80)
        {
            // Example: distance 82 with confidence 10500 gives fractions 0.5 and 0.4; 0.45 times
            // 400 plus 8400 yields 8580.
            distanceLow = 80;
            distanceHigh = 85;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 8800;
                fitnessHigh = 9100;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 8400;
                fitnessHigh = 8800;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 7900;
                fitnessHigh = 8400;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 7200;
                fitnessHigh = 7900;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 6300;
                fitnessHigh = 7200;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 6300;
                fitnessHigh = 6300;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 4100;
                fitnessHigh = 5300;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 2700;
                fitnessHigh = 4100;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 1000;
                fitnessHigh = 2700;
            } else
            if(confidence >= 2000)
            {
                confidenceLow = 2000;
                confidenceHigh = 3000;
                fitnessLow = 500;
                fitnessHigh = 1000;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 2000;
                fitnessLow = 0;
                fitnessHigh = 500;
            }
        } else
        if(distance >= 75)
        {
            // Example: distance 77 with confidence 8500 gives fractions 0.5 and 0.4; 0.45 times
            // 600 plus 6300 yields 6570.
            distanceLow = 75;
            distanceHigh = 80;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 7900;
                fitnessHigh = 8200;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 7500;
                fitnessHigh = 7900;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 6900;
                fitnessHigh = 7500;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 6300;
                fitnessHigh = 6900;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 5400;
                fitnessHigh = 6300;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 4400;
                fitnessHigh = 5400;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 3200;
                fitnessHigh = 4400;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 2000;
                fitnessHigh = 3200;
            } else
            if(confidence >= 3000)
            {
                confidenceLow = 3000;
                confidenceHigh = 4000;
                fitnessLow = 300;
                fitnessHigh = 2000;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 2000;
                fitnessLow = 0;
                fitnessHigh = 300;
            }
        } else
        if(distance >= 70)
        {
            // Example: distance 72 with confidence 5500 gives fractions 0.5 and 0.4; 0.45 times
            // 1200 plus 2300 yields 2840.
            distanceLow = 70;
            distanceHigh = 75;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 7000;
                fitnessHigh = 7300;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 6600;
                fitnessHigh = 7000;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 6100;
                fitnessHigh = 6600;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 5400;
                fitnessHigh = 6100;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 4500;
                fitnessHigh = 5400;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 3500;
                fitnessHigh = 4500;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 2300;
                fitnessHigh = 3500;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 900;
                fitnessHigh = 2300;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 3000;
                fitnessLow = 400;
                fitnessHigh = 900;
            }
        } else
        if(distance >= 65)
        {
            // Example: distance 67 with confidence 7500 gives fractions 0.5 and 0.4; 0.45 times
            // 900 plus 3600 yields 4005.
            distanceLow = 65;
            distanceHigh = 70;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 6100;
                fitnessHigh = 6400;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 5700;
                fitnessHigh = 6100;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 5200;
                fitnessHigh = 5700;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 4500;
                fitnessHigh = 5200;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 3600;
                fitnessHigh = 4500;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 2600;
                fitnessHigh = 3600;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 1400;
                fitnessHigh = 2600;
            } else
            if(confidence >= 4000)
            {
                confidenceLow = 4000;
                confidenceHigh = 5000;
                fitnessLow = 500;
                fitnessHigh = 1400;
            } else
            {
                confidenceLow = 0;
                confidenceHigh = 3000;
                fitnessLow = 0;
                fitnessHigh = 500;
            }
        } else
        if(distance >= 60)
        {
            // Example: distance 62 with confidence 8500 gives fractions 0.5 and 0.4; 0.45 times
            // 700 plus 3600 yields 3915.
            distanceLow = 60;
            distanceHigh = 65;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 5200;
                fitnessHigh = 5500;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 4800;
                fitnessHigh = 5200;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 4300;
                fitnessHigh = 4800;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 3600;
                fitnessHigh = 4300;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 2700;
                fitnessHigh = 3600;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 1700;
                fitnessHigh = 2700;
            } else
            if(confidence >= 5000)
            {
                confidenceLow = 5000;
                confidenceHigh = 6000;
                fitnessLow = 800;
                fitnessHigh = 1700;
            } else
            {
                // Everything under 5000 shares one bin from fitness 0 to 800, so at distance 60 a
                // confidence up to about 1700 ends at the floor of 100.
                confidenceLow = 0;
                confidenceHigh = 5000;
                fitnessLow = 0;
                fitnessHigh = 800;
            }
        } else
        if(distance >= 50)
        {
            // This band is ten wide, from 50 to 60, so the distance fraction moves by 0.1 per
            // point.
            distanceLow = 50;
            distanceHigh = 60;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 5200;
                fitnessHigh = 4600;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 4800;
                fitnessHigh = 4300;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 4300;
                fitnessHigh = 3900;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 3600;
                fitnessHigh = 3400;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 2700;
                fitnessHigh = 2700;
            } else
            if(confidence >= 6000)
            {
                confidenceLow = 6000;
                confidenceHigh = 7000;
                fitnessLow = 1700;
                fitnessHigh = 1800;
            } else
            {
                // Below 6000 one bin spans confidence 0 to 6000. Example: distance 55 with
                // confidence 3000 gives fractions 0.5 and 0.5; 0.5 times 890 plus 10 yields 455.
                confidenceLow = 0;
                confidenceHigh = 6000;
                fitnessLow = 10;
                fitnessHigh = 900;
            }
        } else
        {
            // Distances below 40, negative ones included, use the table in computeFitness, so both
            // methods agree there.
            if(distance < 40)
                return computeFitness(distance, confidence);
            // Only distances from 40 up to 50 reach this band.
            distanceLow = 40;
            distanceHigh = 50;
            if(confidence >= 11000)
            {
                confidenceHigh = 12000;
                fitnessLow = 3400;
                fitnessHigh = 3700;
            } else
            if(confidence >= 10000)
            {
                confidenceLow = 10000;
                confidenceHigh = 11000;
                fitnessLow = 3200;
                fitnessHigh = 3400;
            } else
            if(confidence >= 9000)
            {
                confidenceLow = 9000;
                confidenceHigh = 10600;
                fitnessLow = 2500;
                fitnessHigh = 3200;
            } else
            if(confidence >= 8000)
            {
                confidenceLow = 8000;
                confidenceHigh = 9000;
                fitnessLow = 1800;
                fitnessHigh = 2500;
            } else
            if(confidence >= 7000)
            {
                confidenceLow = 7000;
                confidenceHigh = 8000;
                fitnessLow = 900;
                fitnessHigh = 1800;
            } else
            if(confidence >= 6000)
            {
                // This bin stretches from 0 to 7000. Example: distance 45 with confidence 6300
                // gives fractions 0.9 and 0.5; 0.7 times 890 plus 10 yields 633.
                confidenceLow = 0;
                confidenceHigh = 7000;
                fitnessLow = 10;
                fitnessHigh = 900;
            } else
            {
                // confidenceHigh keeps its default 0, equal to confidenceLow, so interpolate
                // returns 0 for confidence under 6000 in this band.
                confidenceLow = 0;
                fitnessLow = 0;
                fitnessHigh = 0;
            }
        }
        // Reached for distances from 40 upward; lower ones have already returned.
        return interpolate(distance, distanceHigh, distanceLow, fitnessHigh, fitnessLow, confidence, confidenceHigh, confidenceLow);
    }

    /**
     * Accepts letters, digits and the characters apostrophe, hyphen, underscore and at sign;
     * suggest applies it to the last character of its input.
     */
    private static boolean isValidChar(Character character)
    {
        return Character.isLetter(character.charValue()) || Character.isDigit(character.charValue()) || character.charValue() == '\'' || character.charValue() == '-' || character.charValue() == '_' || character.charValue() == '@';
    }

    // Share of positions where the word's letter equals the first letter of the key at that position.
    private static double matchRatio(String s, List keys)
    {
        // When the word and key sequence differ in length, the check is not applied and the ratio
        // 1.0 lets the word pass the 0.5 test in filterCandidates.
        if(s.length() != keys.size())
            return 1.0D;
        int matches = 0;
        int position = 0;
        char c;
        for(Iterator iterator = keys.iterator(); iterator.hasNext(); position++)
        {
            // Each key is a char array whose first element is the one compared; suggest never
            // yields an empty array, so index 0 exists for its output.
            char letters[] = (char[])iterator.next();
            c = s.charAt(position);
            char firstLetter = letters[0];
            if(firstLetter == c)
                matches++;
        }

        // Example: word "cat" against keys whose first letters are c, s and t matches two of
        // three, giving about 0.67. With an empty word and no keys this is 0.0 divided by 0.0,
        // NaN, which is not below 0.5.
        return (double)matches / (double)s.length();
    }

    /**
     * Scores one dictionary word found at a trie index and pushes it into the caller's queue;
     * callers own the queue, and its ordering decides which candidates win later.
     */
    @SuppressWarnings("unchecked")
	protected final void addCandidate(List keys, int index, CorrectionType correctionType, PriorityQueue queue)
    {
        // The dictionary is looked up on each call, so it always reflects the model selected by
        // languageModelEnabled at that moment.
        BaseTrieModel dictionary = getDictionary();
        String s = dictionary.getLetterTrie().getWordAt(index);
        Word word = new Word(s);
        // A word is queued once: if the queue already holds an element equal to a Word for this
        // text, no scoring is done.
        if(!queue.contains(word))
        {
            // The distance score compares the dictionary word with the typed keys under the given
            // correction type.
            int distance = TypingScorer.scoreCandidate(s, keys, correctionType);
            int wordId = dictionary.getLetterTrie().getWordId(index);
            // Frequencies are scaled by 100 to reach the confidence scale of the tables: a
            // frequency of 95 becomes 9500.
            int confidence = dictionary.getWordTrie().getFrequency(wordId) * 100;
            int fitness = computeFitness(distance, confidence);
            // Only with the language model is a cutoff applied: a fitness of 250 is dropped there
            // but kept for the user model. computeFitness returns 0 or at least 100, so the cutoff
            // removes both.
            if(!languageModelEnabled || fitness >= 300)
            {
                ScoredCorrection scoredCorrection = new ScoredCorrection(index, s, correctionType, distance, fitness);
                queue.add(scoredCorrection);
            }
        }
    }

    /**
     * Gathers candidates for the key arrays; getCandidates calls size on the result, so it must
     * not return null.
     */
    protected abstract List collectCandidates(List keys, boolean flag);

    /**
     * Returns a list holding at most one RankedWord: the candidate with the highest fitness, built
     * from it and that fitness.
     */
    @Override
    @SuppressWarnings("unchecked")
	public List filterCandidates(List candidates, List keys)
    {
        LinkedList result = new LinkedList();
        // A null or empty input gives an empty list rather than null, unlike getCandidates.
        if(candidates == null || candidates.isEmpty())
            return result;
        // The -1 sentinels lose to any real fitness, which is 0 or more, so the first eligible
        // candidate always becomes the best.
        int bestDistance = -1;
        int bestFitness = -1;
        RankedWord best = null;
        int bestConfidence = -1;
        for(Iterator iterator = candidates.iterator(); iterator.hasNext();)
        {
            RankedWord rankedWord = (RankedWord)iterator.next();
            // Candidates of the same length as the key sequence need at least half their letters
            // to match the first letter of the key at that position.
            if(matchRatio(rankedWord.getWord(), keys) < 0.5D)
            {
                continue;
            }
            int distance;
            // The scoring rule depends on the concrete resolver type: typo resolvers score with no
            // correction type, spelling resolvers use a match score, and any other type gets the
            // top distance 100.
            if(this instanceof TypoCorrector)
            {
                distance = TypingScorer.scoreCandidate(rankedWord.getWord(), keys, CorrectionType.NONE);
            } else
            if((this instanceof ReplaceableSpellingCorrector) || (this instanceof SpellingCorrector))
            {
                distance = TypingScorer.scoreMatch(rankedWord.getWord(), keys);
            } else
            {
                distance = 100;
            }
            // The rank is used as confidence directly, without the scaling by 100 applied in
            // addCandidate, so callers must supply ranks already on the table's scale.
            int confidence = rankedWord.getRank();
            int fitness = computeFitness(distance, confidence);
            // Log building runs only when the logger allows it, so the string work is skipped
            // otherwise; the logger must be set for this check.
            if(logger.isLoggable())
            {
                StringBuilder stringbuilder = new StringBuilder(String.valueOf(getResolverName()));
                stringbuilder.append(" mapFitnessToProximityAndConfidence: ").append(rankedWord).append(" distance= ").append(distance).append(" confidence=").append(confidence).append(" fitness=");
                stringbuilder.append(fitness);
                logger.verbose(stringbuilder.toString());
            }
            // Words of one or two letters compete only with confidence above 1800. Example: "ok"
            // with rank 1500 is skipped, with rank 2000 it competes.
            if(rankedWord.getWord().length() > 2 || confidence > 1800)
                if(fitness > bestFitness)
                {
                    bestFitness = fitness;
                    best = new RankedWord(rankedWord, fitness);
                    bestDistance = distance;
                    bestConfidence = confidence;
                } else
                if(fitness == bestFitness && distance >= bestDistance && confidence >= bestConfidence)
                {
                    // On a fitness tie, a later candidate replaces the best only when its distance
                    // and confidence are both at least as large, so among exact equals the last
                    // one wins.
                    bestFitness = fitness;
                    best = new RankedWord(rankedWord, fitness);
                    bestDistance = distance;
                    bestConfidence = confidence;
                }
        }

        // If every candidate was filtered out, the list stays empty.
        if(best != null)
            result.add(best);
        return result;
    }

    /**
     * The language model comes from the shared LanguageManager instance, the user model from
     * UserLanguageManager.
     */
    protected final BaseTrieModel getDictionary()
    {
        if(languageModelEnabled)
            return LanguageManager.getInstance().getLanguageModel();
        else
            return UserLanguageManager.getInstance().getModel();
    }

    /**
     * Returns null, not an empty list, when there are fewer than two keys or the subclass found
     * nothing.
     */
    @Override
    public final List getCandidates(List keys, boolean flag)
    {
        List result = null;
        if(keys != null && !keys.isEmpty() && keys.size() > 1)
        {
            // The second argument is always false here; the caller's flag is not passed on.
            List candidates = collectCandidates(keys, false);
            if(candidates.size() != 0)
                result = candidates;
        }
        return result;
    }

    /**
     * Returns the word field as it stands, which may be null if no subclass has set it.
     */
    @Override
    public final String getName()
    {
        return word;
    }

    /**
     * Builds a log label from word and modelTag; with word "X" and the language model enabled the
     * result is "RESOLVER-X-LM".
     */
    protected final String getResolverName()
    {
        return "RESOLVER-" + word + "-" + modelTag;
    }

    // Averages the relative positions of confidence and distance inside their ranges and maps it onto the fitness range.
    private static int interpolate(int distance, int distanceHigh, int distanceLow, int fitnessHigh, int fitnessLow, int confidence, int confidenceHigh, int confidenceLow)
    {
        int fitness;
        if(confidenceHigh != confidenceLow && distanceHigh != distanceLow)
        {
            // Each fraction places a value inside its range, and their average picks a point in
            // the fitness range. Example: confidence 9500 in 9000 to 10000 gives 0.5, distance 97
            // in 95 to 100 gives 0.4; 0.45 times 600 plus 10000 rounds to 10270.
            fitness = (int)Math.round(((double)((float)(confidence - confidenceLow) / (float)(confidenceHigh - confidenceLow)) + (double)((float)(distance - distanceLow) / (float)(distanceHigh - distanceLow))) / 2D * (double)(fitnessHigh - fitnessLow) + (double)fitnessLow);
            // Clamps the result to 100..20000; the floor lifts table cells whose low ends sit
            // under 100, and the ceiling bounds extrapolation beyond the table edges.
            if(fitness > 20000)
                fitness = 20000;
            else
            if(fitness < 100)
                fitness = 100;
        } else
        {
            // An empty confidence or distance range would divide by zero, so 0 is returned
            // instead; the fitness tables rely on this for inputs they do not cover.
            fitness = 0;
        }
        return fitness;
    }

    /**
     * Only the logger is cleared; word, modelTag and languageModelEnabled keep their values.
     */
    @Override
    public final void reset()
    {
        logger = null;
    }

    // Splits the ';'-separated key groups; an empty group or an invalid last character yields an empty list.
    @Override
    @SuppressWarnings("unchecked")
    public final List suggest(String s)
    {
        // Each ';' ends one key group, and each group becomes one char array. Example: "ab;c"
        // yields the arrays a,b and c.
        LinkedList linkedlist = new LinkedList();
        // Null or empty input gives an empty list.
        if(s == null || s.length() == 0)
            return linkedlist;
        StringBuilder stringbuilder = new StringBuilder();
        for(int i = 0; i < s.length(); i++)
        {
            Character character = Character.valueOf(s.charAt(i));
            // The last character is handled before the ';' test, so a trailing ';' goes through
            // isValidChar, fails, and the whole input yields an empty list.
            if(i == s.length() - 1)
            {
                if(!isValidChar(character))
                    return new LinkedList();
                stringbuilder.append(character);
                linkedlist.add(stringbuilder.toString().toCharArray());
            } else
            if(character.charValue() != ';')
            {
                isValidChar(character);
                stringbuilder.append(character);
            } else
            {
                // An empty group, from a leading ';' or two in a row as in "a;;b", rejects the
                // whole input; this also guarantees no empty array ever reaches matchRatio.
                if(stringbuilder.length() == 0)
                    return new LinkedList();
                // The group built so far is stored and a fresh builder starts the next one, so
                // groups share no characters.
                linkedlist.add(stringbuilder.toString().toCharArray());
                stringbuilder = new StringBuilder();
            }
        }

        // Reached only when every group was non-empty and the last character passed the check.
        return linkedlist;
    }
}
