/*
 * Stores mid nodes as fixed 8-byte records of four 16-bit fields: symbol at offset 0 (read back by
 * getWordIndex), next sibling at 2 (getWeight), link at 4 (getFirstChild) and first child at 6
 * (getLink). Each setter writes one field through ByteCodec and each getter reads one back, with
 * the record for node n starting at byte n * 8.
 */
package com.solrefen.trie.node;

import com.solrefen.util.ByteCodec;

public final class TinyMidNode extends MidNode {

	public TinyMidNode(int nodeCount) {
		super(nodeCount);
		this.prefix = "tinyWord";
	}

	@Override
	protected final int nodeSize() {
		return 8;
	}

	/**
	 * A fresh node gets no link, no first child and no symbol (all -1), plus a sibling value of 1.
	 */
	@Override
	protected final void initNode(int index) {
		setLink(index, -1);
		setFirstChild(index, -1);
		setNextSibling(index, 1);
		setSymbol(index, -1);
	}

	@Override
	public final int getFirstChild(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 4));
	}

	@Override
	public final void setLink(int index, int holdingCellIndex) {
		ByteCodec.writeShort(data, index * nodeSize() + 4, ByteCodec.intToShort(holdingCellIndex));
	}

	@Override
	public final int getWeight(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 2));
	}

	@Override
	public final void setFirstChild(int index, int firstChild) {
		ByteCodec.writeShort(data, index * nodeSize() + 6, ByteCodec.intToShort(firstChild));
	}

	@Override
	public final void setNextSibling(int index, int nextSibling) {
		// Clamped like the other tiny layouts: anything above 65534 is stored as 65534.
		if (nextSibling > 65534) {
			nextSibling = 65534;
		}
		ByteCodec.writeShort(data, index * nodeSize() + 2, ByteCodec.intToShort(nextSibling));
	}

	@Override
	public final int getWordIndex(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 0));
	}

	@Override
	public final void setSymbol(int index, int symbol) {
		ByteCodec.writeShort(data, index * nodeSize() + 0, ByteCodec.intToShort(symbol));
	}

	@Override
	public final int getLink(int index) {
		return ByteCodec.shortToInt(ByteCodec.readShort(data, index * nodeSize() + 6));
	}

}
