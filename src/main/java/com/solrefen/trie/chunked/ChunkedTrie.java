/*
 * Presents several equally sized RawTrie chunks as one trie with global node indexes. Each
 * accessor divides a global index by the shared chunk size to pick the chunk, and passes the
 * remainder to that chunk as its local index. The node count is kept as given rather than summed
 * from the chunks.
 */
package com.solrefen.trie.chunked;

import com.solrefen.trie.raw.RawTrie;

/**
 * A trie split into chunks of equal node count, except the last one which may be smaller
 */
public final class ChunkedTrie implements RawTrie {

	private int nodeCount;
	/**
	 * Node count of every chunk but the last, taken from the first chunk; it is the divisor for
	 * all index mapping.
	 */
	private int chunkSize;
	private RawTrie[] chunks;
	
	/**
	 * @throws IllegalArgumentException if wordTries array is null or empty
	 */
	public ChunkedTrie(RawTrie[] wordTries, int nodeCount) {
		if(wordTries == null || wordTries.length == 0) {
			throw new IllegalArgumentException("wordTries is null or empty");
		}
		int chunkSize = wordTries[0].getNodeCount();
		// Only the chunks between the first and the last are compared here; the last may be
		// smaller but never larger.
		for(int i = 1; i < (wordTries.length - 1); i++) {
			if(wordTries[i].getNodeCount() != chunkSize) {
				throw new IllegalArgumentException("All word tries but the last have to have the same size");
			}
		}
		if(wordTries[wordTries.length - 1].getNodeCount() > chunkSize) {
			throw new IllegalArgumentException("Last chunk must be equal or lower than the rest by node count");
		}
		this.nodeCount = nodeCount;
		this.chunks = wordTries;
		this.chunkSize = chunkSize;
	}
	
	@Override
	public final int getChildCount(int nodeIndex) {
		// With a chunk size of 100, node 250 goes to chunk 2 as local node 50.
		return this.chunks[nodeIndex / this.chunkSize].getChildCount(nodeIndex % this.chunkSize);
	}

	@Override
	public final int getFirstChild(int nodeIndex) {
		return this.chunks[nodeIndex / this.chunkSize].getFirstChild(nodeIndex % this.chunkSize);
	}

	@Override
	public final int getNodeCount() {
		return this.nodeCount;
	}

	@Override
	public final int getWeight(int nodeIndex) {
		return this.chunks[nodeIndex / this.chunkSize].getWeight(nodeIndex % this.chunkSize);
	}

	@Override
	public final int getWordIndex(int nodeIndex) {
		return this.chunks[nodeIndex / this.chunkSize].getWordIndex(nodeIndex % this.chunkSize);
	}

	@Override
	public final void close() {
		if(this.chunks != null) {
			for(int i = 0; i < this.chunks.length; i++) {
				if(this.chunks[i] != null) {
					this.chunks[i].close();
					this.chunks[i] = null;
				}
			}
		}
		// After close the chunk array is null, so any later accessor call throws a
		// NullPointerException.
		this.chunks = null;
	}

}
