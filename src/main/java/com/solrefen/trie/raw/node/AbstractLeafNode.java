package com.solrefen.trie.raw.node;

import com.solrefen.trie.raw.RawTrie;

/**
 * This class is used by {@link RawTrie} objects that have
 * no children at all
 */
public abstract class AbstractLeafNode implements RawTrie {

	/**
	 * @return always 0
	 */
	@Override
	public final int getChildCount(int nodeIndex) {
		// A child count of 0 together with first child -1 makes child loops, such as
		// getTopChildren, see no children.
		return 0;
	}

	/**
	 * @return always -1, which for {@link RawTrie}s means no child
	 */
	@Override
	public final int getFirstChild(int nodeIndex) {
		return -1;
	}

}
