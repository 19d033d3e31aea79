/*
 * Stores root nodes as fixed 4-byte records of two 16-bit fields: next sibling at offset 0, read
 * back by getWeight, and link at offset 2, read back by getFirstChild.
 */
package com.solrefen.trie.node;

import com.solrefen.util.ByteCodec;

public final class TinyRootNode extends RootNode {

	public TinyRootNode(int nodeCount) {
		super(nodeCount);
		this.prefix = "tinyWord";
	}

	@Override
	public final int getWeight(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 0));
	}

	@Override
	public final int getFirstChild(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 2));
	}

	@Override
	protected final int nodeSize() {
		return 4;
	}

	/**
	 * New root nodes start with a sibling value of 1 and a link of -1; no symbol is written
	 * because setSymbol throws for roots.
	 */
	@Override
	protected final void initNode(int index) {
		setNextSibling(index, 1);
		setLink(index, -1);
	}

	@Override
	public final void setLink(int index, int link) {
		ByteCodec.writeShort(data, index * nodeSize() + 2, ByteCodec.intToShort(link));
	}

	@Override
	public final void setNextSibling(int index, int nextSibling) {
		if (nextSibling > 65534) {
			nextSibling = 65534;
		}
		ByteCodec.writeShort(data, index * nodeSize() + 0, ByteCodec.intToShort(nextSibling));
	}

}
