/*
 * Wraps a RawTrie, forwarding each accessor to it, and adds a query for a node's heaviest
 * children. Children are taken as the consecutive indexes from the first child through first child
 * plus child count minus one, and are ranked with a NodeWeightComparator built once in the
 * constructor and reused on every call.
 */
package com.solrefen.trie.search;

import com.solrefen.trie.raw.RawTrie;
import com.solrefen.util.CappedPriorityQueue;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public final class RankedWordTrie implements RankedTrie {

	private final RawTrie trie;
	private final Comparator comparator;
	
	/**
	 * Constructor that initializes the value
	 * @param rawWordTrie
	 */
	public RankedWordTrie(RawTrie rawWordTrie) {
		if(rawWordTrie == null) {
			throw new IllegalArgumentException("rawWordTrie cannot be null");
		}
		this.trie = rawWordTrie;
		this.comparator = new NodeWeightComparator(rawWordTrie);
	}
	
	@Override
	public final List getTopChildren(int nodeIndex, int chunkSize) {
		// if chunk size is one, then avoid the heavyweight priority queue and use simple search
		if(chunkSize == 1) {
			int heaviest = -1;
			int maxWeight = -1;
			// A first child of -1 ends the loop before any step, so the returned list is empty.
			for (int i = this.trie.getFirstChild(nodeIndex), 
					lastChild = this.trie.getChildCount(nodeIndex) + i - 1; 
					i <= lastChild && i != -1;
					i++) {
				int weight = this.trie.getWeight(i);
				// Strict comparison keeps the earliest child among equal weights.
				if(weight > maxWeight) {
					maxWeight = weight;
					heaviest = i;
				}
			}
			List returnList = new LinkedList();
			if(heaviest != -1) {
				returnList.add(heaviest);
			}
			return returnList;
		} else {
			PriorityQueue queue = new CappedPriorityQueue(chunkSize, this.comparator);
			for (int i = this.trie.getFirstChild(nodeIndex), 
					lastChild = this.trie.getChildCount(nodeIndex) + i - 1; 
					i <= lastChild && i != -1;
					i++) {
				queue.add(i);
			}
			List returnList = new LinkedList();
			Integer mostPopular;
			// The comparator orders lighter nodes first, so a PriorityQueue removes in ascending
			// weight and inserting each at the front leaves the list heaviest first; three
			// children weighing 5, 9 and 7 that all stay in the queue give 9, 7, 5.
			while(!queue.isEmpty()) {
				mostPopular = (Integer)queue.remove();
				returnList.add(0, mostPopular);
			}
			return returnList;
		}
		
	}

	@Override
	public final int getChildCount(int nodeIndex) {
		return this.trie.getChildCount(nodeIndex);
	}

	@Override
	public final int getFirstChild(int nodeIndex) {
		return this.trie.getFirstChild(nodeIndex);
	}

	@Override
	public final int getNodeCount() {
		return this.trie.getNodeCount();
	}

	@Override
	public final int getWeight(int nodeIndex) {
		return this.trie.getWeight(nodeIndex);
	}

	@Override
	public final int getWordIndex(int nodeIndex) {
		return this.trie.getWordIndex(nodeIndex);
	}

	@Override
	public final void close() {
		// Closing the wrapper closes the wrapped trie too.
		if (this.trie != null) {
			this.trie.close();
		}
	}

}
