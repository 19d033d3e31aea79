package com.solrefen.config;

/**
 * Singleton holding a number of size limits, like the maximum text block
 * length and the maximum number of context words.
 */
public class SuggestionLimits {

    private static SuggestionLimits instance;
    
    
    /**
     * The maximum total length of the text handled for a chronicle, also the
     * maximum length of a token.
     */
    private int maxTotalLength = 30;
    
    /**
     * The maximum number of words in the chronicle. Longer word sequences will
     * be truncated.
     */
    private int maxWords = 5;
    
    /**
     * The minimum number of words in the chronicle.
     */
    private int minWords = 5;
    
    /**
     * The maximum length of the last word in the chronicle.
     */
    private int maxPrefixLength = 10;
    
    /**
     * The maximum edit distance allowed in edit decoders.
     */
    private int maxEditDistance = 2;
    
    /**
     * The minimum edit distance for an edit distance decoder.
     */
    private int minEditDistance = 2;
    
    /**
     * The minimum number of letters needed in a typed word to be included in 
     * spell check.
     */
    private int minWordLength = 3;
    
    
    /**
     * Gets the instance.
     */
    public static SuggestionLimits getInstance () {
        if (instance == null) {
            synchronized (SuggestionLimits.class) {
                if (instance == null) {
                    instance = new SuggestionLimits();
                }
            }
        }
        return instance;
    }

    protected SuggestionLimits () {
    }

    /**
     * @return the maxTotalLength
     */
    public final int getMaxTotalLength () {
        return maxTotalLength;
    }

    /**
     * @return the maxWords
     */
    public final int getMaxWords () {
        return maxWords;
    }

    /**
     * @param maxWords the maxWords to set
     */
    public final void setMaxWords (int maxWords) {
        this.maxWords = maxWords;
    }

    /**
     * @return the maxEditDistance
     */
    public final int getMaxEditDistance () {
        return maxEditDistance;
    }

    /**
     * @return the maxPrefixLength
     */
    public final int getMaxPrefixLength () {
        return maxPrefixLength;
    }

    /**
     * @return the minWordLength
     */
    public final int getMinWordLength () {
        return minWordLength;
    }

}
