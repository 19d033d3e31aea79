/*
 * Pairs a path cost, kept by the PathScore superclass, with a trie node index, a skip position on
 * the path and a swipe proximity.
 */
package com.solrefen.decode.model;

public final class TrieMatch extends PathScore {
	private final int letterTrieNodeIndex;
	private final int skipPosition;
	private final int swipeProximity;

	public TrieMatch(long cost, int wordId, int skipPosition, int swipeProximity) {
		super(cost);
		this.letterTrieNodeIndex = wordId;
		this.skipPosition = skipPosition;
		this.swipeProximity = swipeProximity;
	}

	public final int getLetterTrieNodeIndex() {
		return letterTrieNodeIndex;
	}

	public final int getSkipPosition() {
		return skipPosition;
	}

	public final int getSwipeProximity() {
		return swipeProximity;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("letterTrieNodeIndex=");
		sb.append(letterTrieNodeIndex);
		sb.append(" skipPosition=");
		sb.append(skipPosition);
		sb.append(" swipeProximity=");
		sb.append(swipeProximity);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Extends the superclass hash with the node index; skipPosition and swipeProximity take no
	 * part, in line with equals.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + letterTrieNodeIndex;
		return result;
	}

	/**
	 * Two matches are equal when super.equals accepts them, their classes are identical and their
	 * node indices agree.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TrieMatch other = (TrieMatch) obj;
		if (letterTrieNodeIndex != other.letterTrieNodeIndex)
			return false;
		return true;
	}
}
