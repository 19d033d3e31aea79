package com.solrefen.trie.search;

import com.solrefen.trie.raw.RawTrie;

import java.util.List;

/**
 * This interfaces defines the behavior of a ranked trie where according to its internal ranking it can 
 * provide the N heaviest children of a node.  
 *
 */
public interface RankedTrie extends RawTrie {

	@Override
	void close();

	/**
	 * Returns up to count child node indexes of the node, heaviest first.
	 */
	List getTopChildren(int relativeIndex, int count);

	default int getCount(int nodeIndex) { return getWeight(nodeIndex); }

	default int getFrequency(int nodeIndex) { return getWeight(nodeIndex); }
	
}
