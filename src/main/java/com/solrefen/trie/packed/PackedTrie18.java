/*
 * Node block with 18-byte records: a 4-byte word id at 0, a char at 4, then 4-byte first-child
 * offset, child count and parent distance at 6, 10 and 14. Links are relative to the node and
 * become global through the base from setBase, which is 0 until set.
 */
package com.solrefen.trie.packed;

import com.solrefen.util.ByteCodec;

public final class PackedTrie18 implements DictionaryBlock {

	private byte[] data;
	private int base;

	/**
	 * Constructor that sets the bytes to read from
	 */
	public PackedTrie18(byte[] data) {
		this.data = data;
	}

	@Override
	public final boolean hasWord(int relativeIndex) {
		return getWordId(relativeIndex) != -1;
	}

	@Override
	public final int getWordId(int relativeIndex) {
		return ByteCodec.readInt(data, relativeIndex * 18 + 0);
	}

	@Override
	public final char getChar(int relativeIndex) {
		return ByteCodec.readChar(data, relativeIndex * 18 + 4);
	}

	@Override
	public final int getFirstChild(int relativeIndex) {
		int rel = ByteCodec.readInt(data, relativeIndex * 18 + 6);
		return rel != -1 ? rel + (base + relativeIndex) : rel;
	}

	@Override
	public final int getChildCount(int relativeIndex) {
		return ByteCodec.readInt(data, relativeIndex * 18 + 10);
	}

	@Override
	public final int getParent(int relativeIndex) {
		int rel = ByteCodec.readInt(data, relativeIndex * 18 + 14);
		return rel != -1 ? base + relativeIndex - rel : rel;
	}

	@Override
	public final int getNodeCount() {
		// Trailing bytes that do not fill a whole record are not counted.
		return data.length / 18;
	}

	public final void setBase(int base) {
		this.base = base;
	}

}
