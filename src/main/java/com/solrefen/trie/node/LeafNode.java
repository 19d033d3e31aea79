/*
 * Base for leaf node arrays: child count, first-child lookup and setLink all throw
 * UnsupportedOperationException, and they are final so concrete leaf layouts cannot re-enable
 * them.
 */
package com.solrefen.trie.node;

/**
 * A leaf node has no word children, so child accessors are unsupported.
 * 
 */
public abstract class LeafNode extends TrieNode {

	public LeafNode(int nodeCount2) {
		super(nodeCount2);
	}

	@Override
	public final int getFirstChild(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve first word child from leaf node");
	}

	@Override
	public final int getChildCount(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve word children count from leaf node");
	}

	@Override
	public final void setLink(int word, int link) {
		throw new UnsupportedOperationException(
				"Cannot set first word child on leaf node");
	}

}
