package com.solrefen.trie.raw.node;

import com.solrefen.util.ByteCodec;

/**
 * This class is used to represent
 * a root node of the trie datastructure
 * 
 */
public final class PackedRootNode extends AbstractRootNode {

	/**
	 * This is the actual representation of the {@link com.solrefen.trie.raw.RawTrie}
	 */
	private byte[] data;
	
	/**
	 * Constructor that sets the data array to use for reading {@link #getWeight(int)},
	 * {@link #getFirstChild(int)}, {@link #getChildCount(int)} and {@link #getNodeCount()}
	 * @param data data to use for reading information
	 */
	public PackedRootNode (byte[] data) {
		this.data = data;
	}
	
	/**
	 * @param nodeIndex index of the node to read the weight from
	 * @return the weight of the word of the node with index given
	 */
	@Override
	public final int getWeight(int nodeIndex) {
		// Each record is 7 bytes: weight at 0, first child at 1-4 and child count at 5-6. There is
		// no word index. For node 1 the weight is at byte 7.
		return ByteCodec.byteToInt(data[0 + 7 * nodeIndex]);
	}

	/**
	 * @param nodeIndex index of the node to read the child count from
	 * @return the number of children of the node with index given
	 */
	@Override
	public final int getChildCount(int nodeIndex) {
		// For node 1 the child count is read at bytes 12-13 and converted through shortToInt.
		return ByteCodec.shortToInt(ByteCodec.readShort(data, 5 + 7 * nodeIndex));
	}

	/**
	 * @param nodeIndex index of the node to read the first child from
	 * @return the index of the first child of the node with index given
	 */
	@Override
	public final int getFirstChild(int nodeIndex){
		// For node 1 the first child is read at bytes 8-11 and returned as stored.
		return ByteCodec.readInt(data, 1 + 7 * nodeIndex);
	}

	@Override
	public final int getNodeCount() {
		// Trailing bytes that do not fill a whole 7-byte record are not counted.
		return data.length / 7;
	}
	
	/**
	 * This nullifies the reference to the data block thus allowing the
	 * garbage collector to reclaim the used memory
	 */
	@Override
	public final void close() {
		// After close, getNodeCount and getWeight throw NullPointerException.
		this.data = null;
	}

}
