/*
 * Base for root node arrays that disables five accessors: getWordIndex, getChildCount, setSymbol,
 * getLink and setFirstChild are final and throw UnsupportedOperationException, so a root layout
 * only has to store the remaining fields.
 */
package com.solrefen.trie.node;

public abstract class RootNode extends TrieNode {

	public RootNode(int nodeCount) {
		super(nodeCount);
	}

	@Override
	public final int getWordIndex(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve word index from root node");
	}

	@Override
	public final int getChildCount(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve word children count from root node");
	}

	@Override
	public final void setSymbol(int index, int symbol) {
		throw new UnsupportedOperationException(
				"Cannot set word index on root node");
	}

	@Override
	public final int getLink(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve next word sibling from root node");
	}

	@Override
	public final void setFirstChild(int index, int firstChild) {
		throw new UnsupportedOperationException(
				"Cannot set next word sibling on root node");
	}

}
