/*
 * Stores leaf nodes as fixed 6-byte records of three 16-bit fields in the inherited byte array:
 * symbol at offset 0 (read back by getWordIndex), next sibling at offset 2 (read back by
 * getWeight) and first child at offset 4 (read back by getLink).
 */
package com.solrefen.trie.node;

import com.solrefen.util.ByteCodec;

public final class TinyLeafNode extends LeafNode {

	/**
	 * super() runs init(), which calls initNode for node 0 before prefix is assigned here, so
	 * initNode must not depend on instance fields.
	 */
	public TinyLeafNode(int nodeCount) {
		super(nodeCount);
		this.prefix = "tinyWord";
	}

	@Override
	protected final int nodeSize() {
		return 6;
	}

	@Override
	protected final void initNode(int index) {
		setSymbol(index, -1);
		setNextSibling(index, 1);
		setFirstChild(index, -1);
	}

	@Override
	public final void setNextSibling(int index, int nextSibling) {
		// Values above 65534 are stored as 65534, so a sibling value of 70000 reads back as 65534.
		if (nextSibling > 65534) {
			nextSibling = 65534;
		}
		ByteCodec.writeShort(data, index * nodeSize() + 2, ByteCodec.intToShort(nextSibling));
	}

	@Override
	public final void setFirstChild(int index, int firstChild) {
		ByteCodec.writeShort(data, index * nodeSize() + 4, ByteCodec.intToShort(firstChild));
	}

	@Override
	public final void setSymbol(int index, int symbol) {
		ByteCodec.writeShort(data, index * nodeSize() + 0, ByteCodec.intToShort(symbol));
	}

	@Override
	public final int getLink(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 4));
	}

	@Override
	public final int getWeight(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 2));
	}

	@Override
	public final int getWordIndex(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 0));
	}
}
