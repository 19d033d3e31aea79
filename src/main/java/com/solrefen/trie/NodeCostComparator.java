/*
 * Orders word-trie node indexes by their weight in the model's current word trie, lowest weight
 * first, so a priority queue using it keeps the lightest node at its head.
 */
package com.solrefen.trie;

import java.util.Comparator;

public final class NodeCostComparator implements Comparator {
	private BaseTrieModel model;

	@Override
	public final int compare(Object lhs, Object rhs) {
		Integer left = (Integer) lhs;
		Integer right = (Integer) rhs;
		int leftCost = model.getWordTrie().getWeight(left.intValue());
		int rightCost = model.getWordTrie().getWeight(right.intValue());

		return leftCost < rightCost ? -1 : (leftCost > rightCost ? 1 : 0);
	}
	
	public NodeCostComparator(BaseTrieModel model) {
		super();
		this.model = model;
	}
}
