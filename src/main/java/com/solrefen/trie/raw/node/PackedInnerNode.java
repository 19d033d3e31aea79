package com.solrefen.trie.raw.node;

import com.solrefen.util.ByteCodec;

/**
 * This class is used to represent
 * an inner node of the trie datastructure
 * 
 */
public final class PackedInnerNode extends AbstractRawNode {

	/**
	 * Contains the data of this node
	 */
	private byte[] data;

	/**
	 * Constructor that sets the data for reading {@link #getWordIndex(int)} 
	 * {@link #getWeight(int)} and {@link #getChildCount(int)} and {@link #getNodeCount()}
	 * @param data data to use for reading
	 */
	public PackedInnerNode (byte[] data) {
		this.data=data;
	}
	
	/**
	 * @param nodeIndex the index of the node to read the word index from
	 * @return the index of the word that finalizes the entry
	 */
	@Override
	public final int getWordIndex(int nodeIndex) {
		// Records are 11 bytes, laid out as described at the end of this class. For node 2 the
		// record starts at byte 22.
		return ByteCodec.readInt(data, 0 + 11 * nodeIndex);
	}

	/**
	 * @param nodeIndex index of the node to read the weight from
	 * @return the weight of the word of the node with index given
	 */
	@Override
	public final int getWeight(int nodeIndex) {
		// For node 2 the weight is the single byte at 26.
		return ByteCodec.byteToInt(data[4 + 11 * nodeIndex]);
	}

	/**
	 * @param nodeIndex index of the node to read the child count from
	 * @return the number of children of the node with index given
	 */
	@Override
	public final int getChildCount(int nodeIndex) {
	    // The layout below treats this as an unsigned short, so the count can go up to 65535. For
	    // node 2 it is read at bytes 31-32.
	    return ByteCodec.shortToInt(ByteCodec.readShort(data, 9 + 11 * nodeIndex));
	}

	/**
	 * @param nodeIndex index of the node to read the first child from
	 * @return the index of the first child of the node with index given
	 */
	@Override
	public final int getFirstChild(int nodeIndex) {
		// The first child is returned exactly as stored, with no base added. For node 2 it is read
		// at bytes 27-30.
		return ByteCodec.readInt(data, 5 + 11 * nodeIndex);
	}

	@Override
	public final int getNodeCount() {
		// Trailing bytes that do not fill a whole 11-byte record are not counted.
		return data.length /11;
	}

	/**
	 * This nullifies the reference to the data block thus allowing the
	 * garbage collector to reclaim the used memory
	 */
	@Override
	public final void close() {
		this.data = null;
	}

	/*
	 * 0 - 3 Word Index						- integer
	 * 4 	 Weight							- unsigned byte
	 * 5 -8  FirstChild						- integer
	 * 9 - 10 Number of children			- unsigned short
	 */
	
}
