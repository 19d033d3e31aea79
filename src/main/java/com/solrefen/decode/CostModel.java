/*
 * Maps feature vectors to costs, and distance-plus-cost pairs to integer scores.
 */
package com.solrefen.decode;

public interface CostModel {

	double computeCost(int[] i);
	
	int quantize(final int dist, final double cost);
}
