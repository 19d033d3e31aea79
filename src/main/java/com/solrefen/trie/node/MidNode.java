/*
 * Base for mid node arrays; word child counts are not stored, so getChildCount always throws.
 */
package com.solrefen.trie.node;

public abstract class MidNode extends TrieNode {

	public MidNode(int nodeCount2) {
		super(nodeCount2);
	}

	@Override
	public final int getChildCount(int index) {
		throw new UnsupportedOperationException(
				"Cannot retrieve word children count from editable mid node");
	}

}
