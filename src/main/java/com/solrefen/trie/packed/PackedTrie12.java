/*
 * Node block with 12-byte records: a 3-byte word id at 0, a char at 3, a 3-byte first-child offset
 * at 5, a one-byte child count at 8 and a 3-byte parent distance at 9, all read through ByteCodec.
 */
package com.solrefen.trie.packed;

import com.solrefen.util.ByteCodec;

public final class PackedTrie12 implements DictionaryBlock {

	private byte[] data;
	private int base;

	/**
	 * Constructor that sets the bytes to read from
	 */
	public PackedTrie12(byte[] data) {
		this.data = data;
	}

	@Override
	public final boolean hasWord(int relativeIndex) {
		return getWordId(relativeIndex) != -1;
	}

	@Override
	public final int getWordId(int relativeIndex) {
		return ByteCodec.readMediumInt(data, relativeIndex * 12 + 0);
	}

	@Override
	public final char getChar(int relativeIndex) {
		return ByteCodec.readChar(data, relativeIndex * 12 + 3);
	}

	@Override
	public final int getFirstChild(int relativeIndex) {
		int rel = ByteCodec.readMediumInt(data, relativeIndex * 12 + 5);
		return rel != -1 ? rel + (base + relativeIndex) : rel;
	}

	@Override
	public final int getChildCount(int relativeIndex) {
		return ByteCodec.byteToInt(data[relativeIndex * 12 + 8]);
	}

	@Override
	public final int getParent(int relativeIndex) {
		int rel = ByteCodec.readMediumInt(data, relativeIndex * 12 + 9);
		// The parent lies rel nodes before this one, so with base 100, node 5 and rel 2 this gives
		// 103; -1 passes through unchanged.
		return rel != -1 ? base + relativeIndex - rel : rel;
	}

	@Override
	public final int getNodeCount() {
		return data.length / 12;
	}

	public final void setBase(int base) {
		this.base = base;
	}

}
