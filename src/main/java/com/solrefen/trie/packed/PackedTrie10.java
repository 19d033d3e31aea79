/*
 * Reads trie nodes from 10-byte records of five big-endian 16-bit fields: word id, char,
 * first-child offset, child count and parent distance. Links are stored relative to the node, and
 * setBase supplies the block's starting global index.
 */
package com.solrefen.trie.packed;

/**
 * Block of 10-byte records; every field is a 16-bit value stored with an offset of 32767.
 */
public final class PackedTrie10 implements DictionaryBlock {

	private int base;
	private byte[] data;

	/**
	 * Constructor that sets the bytes to read from
	 */
	public PackedTrie10(byte[] data) {
		this.data = data;
	}

	@Override
	public final boolean hasWord(int relativeIndex) {
		return getWordId(relativeIndex) != -1;
	}

	@Override
	public final int getWordId(int relativeIndex) {
		// The high byte is sign-extended, so adding 32767 maps the stored range onto -1..65534;
		// bytes 0x80 0x00 give -32768 + 0 + 32767 = -1, the no-word value.
		return (data[relativeIndex * 10 + 0] << 8) + (data[relativeIndex * 10 + 0 + 1] & 0xff) + 32767;
	}

	@Override
	public final char getChar(int relativeIndex) {
		return (char) ((data[relativeIndex * 10 + 2] << 8) + (data[relativeIndex * 10 + 2 + 1] & 0xff));
	}

	@Override
	public final int getFirstChild(int relativeIndex) {
		int rel = (data[relativeIndex * 10 + 4] << 8) + (data[relativeIndex * 10 + 4 + 1] & 0xff) + 32767;
		// An offset of 3 from node 5 with base 100 gives 108; -1 is returned unchanged.
		return rel != -1 ? rel + (base + relativeIndex) : rel;
	}

	@Override
	public final int getChildCount(int relativeIndex) {
		return (data[relativeIndex * 10 + 6] << 8) + (data[relativeIndex * 10 + 6 + 1] & 0xff) + 32767;
	}

	@Override
	public final int getParent(int relativeIndex) {
		int rel = (data[relativeIndex * 10 + 8] << 8) + (data[relativeIndex * 10 + 8 + 1] & 0xff) + 32767;
		return rel != -1 ? base + relativeIndex - rel : rel;
	}

	@Override
	public final int getNodeCount() {
		return data.length / 10;
	}

	public final void setBase(int base) {
		this.base = base;
	}

}
