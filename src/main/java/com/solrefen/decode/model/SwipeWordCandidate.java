/*
 * Extends a word candidate with a swipe proximity and a confidence value, and makes equality
 * depend on the word alone.
 */
package com.solrefen.decode.model;

import java.util.Arrays;

public final class SwipeWordCandidate extends WordCandidate {
	private final int swipeProximity;
	private final double confidence;

	public SwipeWordCandidate(String word, int swipeProximity, int[][] costs, double confidence, int score) {
		super(word, score, costs);
		this.swipeProximity = swipeProximity;
		this.confidence = confidence;
	}

	public final int getSwipeProximity() {
		return swipeProximity;
	}

	public final double getConfidence() {
		return confidence;
	}

	/**
	 * Hashes only the word, matching equals, so candidates for the same word collide whatever
	 * their score or costs.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}

	/**
	 * Needs the exact same runtime class. Two candidates with equal words, null included, are
	 * equal even when proximity, confidence or score differ, so a HashSet keeps one per word.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final WordCandidate other = (WordCandidate) obj;
		if (word == null) {
			if (other.word != null)
				return false;
		} else if (!word.equals(other.word))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(word);
		sb.append(", swipeProximity=");
		sb.append(swipeProximity);
		sb.append(", ");
		sb.append(costs == null ? "[]" : Arrays.toString(costs[0]));
		sb.append(", confidence=");
		// Rounds to one decimal, so 0.46 prints as 0.5.
		sb.append(String.format("%.1f", confidence));
		sb.append(", score=");
		sb.append(score);
		sb.append("}");
		return sb.toString();
	}
}
