package com.solrefen.confidence;

import com.solrefen.prediction.CorrectionType;

import java.util.List;

public final class TypingScorer {

    /**
     * candidateList holds one char[] per letter position. The result is 0 for null or empty input,
     * or when the lengths differ by more than one.
     */
    public static int scoreCandidate(final String typedWord, final List candidateList, CorrectionType correctionType) {
        int score = 0;
        String comparisonWord;

        if (typedWord == null || typedWord.length() == 0 || candidateList == null) {
            return score;
        }
        if (typedWord.length() == candidateList.size() + 1) // one extra letter typed:
        // compare with each letter after the first removed
        {
            // The first letter is never removed. For "thhe" against three entries, this tries
            // "the", "the" and "thh".
            for (int idx = 1; idx < typedWord.length() && idx < candidateList.size() + 1; ++idx) {
                comparisonWord = typedWord.substring(0, idx) + typedWord.substring((idx + 1), typedWord.length());
                score = Math.max(score, scoreByCharacters(comparisonWord, candidateList));
            }
            if (correctionType != CorrectionType.APOSTROPHE) {
                // penalize unless this is an apostrophe correction
                score -= 38;
            }
        } else if (typedWord.length() == candidateList.size() - 1) // one letter missing:
        // compare with a "." inserted at each position of the shorter word
        {
            score = scoreWithInsertedDot(typedWord, candidateList);
        } else if (typedWord.length() == candidateList.size()) // same length: compare character by character
        {
            score = scoreByCharacters(typedWord, candidateList);
        }
        return score;
    }


    /**
     * Score the typed word with a "." inserted at each position after the
     * first character, keeping the best score.
     */
    private static int scoreWithInsertedDot(String typedWord, List list) {
        int score = 0;
        String comparisonWord;
        // A dot is never inserted before the first letter. The dot position scores only if that
        // entry contains '.'. For example, "te" tries "t.e" and "te.".
        for (int idx = 1; idx <= typedWord.length();++idx) {
            comparisonWord = typedWord.substring(0, idx) + "." + typedWord.substring(idx, typedWord.length());
            score = Math.max(score, scoreByCharacters(comparisonWord, list));
        }
        return score;
    }

    /**
     * Compare the two inputs for the 1st most similar characters, and give
     * percentage based on how quickly we find those
     */
    private static int scoreByCharacters(String typedWord, List list) {
        int score = 0;
        for (int idx=0;idx<typedWord.length();++idx)
        {
            // Each entry must be a char[] at least as long as the word. Only its first six
            // characters count.
            String character_space = new String((char[]) list.get(idx));
            String sixMatch;
            if (character_space.length() >= 6)
            {
                sixMatch = character_space.substring(0, 6);
            }
            else
                sixMatch = character_space;
            // The typed letter is lowercased, but entry characters are compared as they are.
            int ninetyNineIdx = sixMatch.indexOf(Character.toLowerCase(typedWord.charAt(idx)));
            if (ninetyNineIdx != -1)
                score += Math.max(0, 100 - penaltyWeights[ninetyNineIdx] *38);
        }
        // Integer division happens before the round, so the result is truncated. For example, 100
        // + 62 + 0 over 3 letters gives 54.
        return Math.round(score / typedWord.length());
    }
    /**
     * Compute a percentage by comparing each typed character with the first
     * character of the corresponding list entry.
     */
    public static int scoreMatch(final String correction, final List list)
    {

        int sum =0;
        if (correction == null || correction.length() == 0 || list == null) {
            return sum;
        }
        // Exact character match against each entry's first character: a match adds 100 and a miss
        // adds 86. When the lengths differ, the sum starts at 86 and is divided by the longer
        // length. For example, "ab" matching both of three entries gives 286/3 = 95.
        if (correction.length() > list.size()) {
            sum = 86;
            for (int i = 0; i < list.size(); i++) {
                char c = correction.charAt(i);
                if (c == (((char[]) list.get(i)))[0]) {
                    sum += 100;
                } else {
                    sum += 86;
                }
            }
            return Math.round(sum / correction.length());
        } else if (correction.length() < list.size()) {
            sum = 86;
            for (int i = 0; i < correction.length(); i++) {
                char c = correction.charAt(i);
                if (c == (((char[]) list.get(i)))[0]) {
                    sum += 100;
                } else {
                    sum += 86;
                }
            }
            return Math.round(sum / list.size());
        } else {
            for (int i = 0; i < correction.length(); i++) {
                char c = correction.charAt(i);
                if (c == (((char[]) list.get(i)))[0]) {
                    sum += 100;
                } else {
                    sum += 86;
                }
            }
            return Math.round(sum / correction.length());
        }
    }

    /**
     * Penalty steps by position in character_space, used to compute the score
     * by characters.
     */
    protected final static int[] penaltyWeights = { 0, 1, 1,
            2, 3, 4, 5, 6, 7, 8, 9};
}
