package com.solrefen.trie.raw.node;

import com.solrefen.util.ByteCodec;

/**
 * This {@link com.solrefen.trie.raw.RawTrie} holds only the index of the word
 * and the weight of the word, in 5 bytes per node.
 */
public final class PackedLeafNode extends AbstractLeafNode {

	/**
	 * Actual data of this {@link com.solrefen.trie.raw.RawTrie}
	 */
	private byte[] data;
	
	/**
	 * Constructor that sets the data array to use for reading
	 * the actual node information and record count
	 * @param data data to read node info from
	 */
	public PackedLeafNode(byte[] data) {
		this.data = data;
	}
	
	/**
	 * @param nodeIndex the index of the node to read the word index from
	 * @return the index of the word of the node with index <code>nodeIndex</code> 
	 */
	@Override
	public final int getWordIndex(int nodeIndex) {
		//	0 + 5*index for retrieving the word chunk index
    	return ByteCodec.readInt(data, 0 + (nodeIndex * 5));
	}

	/**
	 * @param nodeIndex the index of the node to read the weight from
	 * @return the weight of the node with index <code>nodeIndex</code> of the raw trie
	 */
	@Override
	public final int getWeight(int nodeIndex) {
		// Each record is 5 bytes: word index at 0-3 and weight at byte 4. For node 3, the word
		// index is at 15 and the weight at 19.
		return ByteCodec.byteToInt(data[4 + (nodeIndex * 5)]);
	}

	@Override
	public final int getNodeCount() {
		// Trailing bytes that do not fill a whole 5-byte record are not counted.
		return data.length / 5;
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
