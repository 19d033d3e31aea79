package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;

/**
 * Represents a ranked Word. Used to specialize the toString output.
 * 
 */
public final class RankedWord extends Word {
    
    /** The rank of this word */
    private int rank;

	/**
	 * Only the image of word is kept; nothing else from the Word is copied.
	 */
	public RankedWord(Word word, int rank) {
        super(word.getImage());
		this.rank = rank;
	}

	/**
	 * Format is [image,c=rank], so "the" at rank 3 prints [the,c=3].
	 */
	@Override
	public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(getImage());
        sb.append(",c=");
        sb.append(rank).append("]");
        return sb.toString();
    }


    /**
     * @return the rank
     */
    public final int getRank() {
        return rank;
    }

}
