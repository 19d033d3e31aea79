package com.solrefen.trie.raw.node;

import com.solrefen.trie.raw.RawTrie;

/**
 * This class is the abstract representation of the root {@link RawTrie}
 * that holds only the word weight and the child count and first child. A 
 * root {@link RawTrie} will not contain a word index.
 */
public abstract class AbstractRootNode implements RawTrie {

	/**
	 * Root node implementation for {@link RawTrie} doesn't hold the word index property
	 * thus every request for it throws an exception
	 */
	@Override
	public final int getWordIndex(int nodeIndex) {
		// Root records hold no word index. Callers must not ask a root node for one, because this
		// call always throws.
		throw new UnsupportedOperationException("Cannot retrieve word index from root node index");
	}

}
