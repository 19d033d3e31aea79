/*
 * Holds a word, a score and one row of three costs, and exposes the edit and distance costs, which
 * are 0 when no costs were given.
 */
package com.solrefen.decode.model;

import java.util.Arrays;

public class WordCandidate {
	protected String word;
	protected int score;
	protected int[][] costs;
	protected int typoProximity;

	/**
	 * Copies only costs[0][0..2] into a new 1x3 array, so a non-null costs needs a first row of at
	 * least three entries; typoProximity is always 100.
	 */
	public WordCandidate(String word, int score, int[][] costs) {
		super();
		this.word = word;
		this.score = score;
		this.typoProximity = 100;
		if (costs != null) {
			this.costs = new int[1][3];
			this.costs[0][0] = costs[0][0];
			this.costs[0][1] = costs[0][1];
			this.costs[0][2] = costs[0][2];
		}

	}

	public final String getWord() {
		return word;
	}

	public final int getScore() {
		return score;
	}

	public final int getEditCost() {
		return this.costs != null ? this.costs[0][0] : 0;
	}

	public final int getDistanceCost() {
		return this.costs != null && this.costs[0].length >= 2 ? this.costs[0][1] : 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(word);
		sb.append(", typoProximity=");
		sb.append(typoProximity);
		sb.append(", ");
		sb.append(costs == null ? "[]" : Arrays.toString(costs[0]));
		sb.append(", score=");
		sb.append(score);
		sb.append("}");
		return sb.toString();
	}
}
