/*
 * Orders letter-trie indexes by the weight of the word-trie node each one links to, reading both
 * tries from the model at compare time, lowest weight first.
 */
package com.solrefen.trie;

import java.util.Comparator;

public final class ParentCostComparator implements Comparator {
	private BaseTrieModel model;

	@Override
	public final int compare(Object lhs, Object rhs) {
		Integer left = (Integer) lhs;
		Integer right = (Integer) rhs;
		int leftCost = model.getWordTrie().getWeight(model.getLetterTrie().getLink(left.intValue()));
		int rightCost = model.getWordTrie().getWeight(model.getLetterTrie().getLink(right.intValue()));
		return (leftCost < rightCost) ? -1 : (leftCost > rightCost) ? 1 : 0;
	}
	
	public ParentCostComparator(BaseTrieModel model) {
		super();
		this.model = model;
	}
}
