package com.solrefen.trie.search;

import com.solrefen.trie.raw.RawTrie;

import java.util.Comparator;

/**
 * Orders node indexes by the weight of the nodes in a {@link RawTrie}
 */
public final class NodeWeightComparator implements Comparator {

	private final RawTrie trie;
	
	@Override
	public final int compare(Object o1, Object o2) {
		// Both arguments must be Integer node indexes, or the cast throws ClassCastException.
		int id1 = ((Integer)o1).intValue();
		int id2 = ((Integer)o2).intValue();
		int weight1 = trie.getWeight(id1);
		int weight2 = trie.getWeight(id2);
		if(weight1 < weight2) {
			return -1;
		} else if(weight1 == weight2){
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Constructor for setting the raw trie object
	 * @param trie
	 */
	public NodeWeightComparator(RawTrie trie) {
		this.trie = trie;
	}
	
}
