/*
 * Presents several trie blocks as one DictionaryBlock with a single global node index space. Each
 * accessor splits a global index into a block number and a local index and forwards the call to
 * that block, and size is the sum of all block sizes.
 */
package com.solrefen.trie.chunk;

import com.solrefen.trie.packed.DictionaryBlock;

public final class ChunkedTrie implements DictionaryBlock {

	private final DictionaryBlock[] tries;
	private final int chunkSize;

	public ChunkedTrie(DictionaryBlock[] letterTries) {
		if (letterTries == null || letterTries.length == 0) {
			throw new IllegalArgumentException("letterTries is null or empty");
		}
		// Every block except the last must hold exactly as many nodes as the first, because the
		// index arithmetic assumes a fixed stride. With a single block the loop is skipped and
		// only the last-block check runs.
		int trieChunkSize = letterTries[0].size();
		for (int i = 1; i < letterTries.length - 1; i++) {
			if (letterTries[i].size() != trieChunkSize) {
				throw new IllegalArgumentException("All letter tries but the last have to have the same size");
			}
		}
		if (letterTries[letterTries.length - 1].size() > trieChunkSize) {
			throw new IllegalArgumentException("Last chunk must be equal or lower than the rest by node count");
		}
		this.tries = letterTries;
		this.chunkSize = trieChunkSize;
	}

	@Override
	public final char charAt(int i) {
		// With chunkSize 1000, global index 2345 maps to block 2, local node 345; every other
		// accessor uses the same mapping.
		return tries[i / chunkSize].charAt(i % chunkSize);
	}

	@Override
	public final int size() {
		int nodesSize = 0;

		for (DictionaryBlock trie : tries) {
			nodesSize += trie.size();
		}
		return nodesSize;
	}

	@Override
	public final int getFirstChild(final int i) {
		return tries[i / chunkSize].getFirstChild(i % chunkSize);
	}

	@Override
	public final int getChildCount(final int i) {
		return tries[i / chunkSize].getChildCount(i % chunkSize);
	}

	@Override
	public final int getWordIndex(final int i) {
		return tries[i / chunkSize].getWordIndex(i % chunkSize);
	}

	@Override
	public final int getNextSibling2(final int i) {
		return tries[i / chunkSize].getNextSibling2(i % chunkSize);
	}

	@Override
	public final boolean isWordEnd(final int i) {
		return tries[i / chunkSize].isWordEnd(i % chunkSize);
	}
}
