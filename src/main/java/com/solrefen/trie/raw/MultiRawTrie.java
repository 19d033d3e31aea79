package com.solrefen.trie.raw;

/**
 * This class is used when a trie is chunked into more than one chunks
 * where each chunk can hold a portion of the trie  
 */
public class MultiRawTrie  implements RawTrie {

	/**
	 * The chunks that are used for building this trie
	 */
	protected RawTrie[] chunks;

	/**
	 * This holds for each chunk the ending position
	 */
	protected int[] chunkEnds;

	
	/**
	 * Constructor takes an array of {@link RawTrie} objects that correspond
	 * to the chunks of the original trie
	 * @param rawWordTries the array of {@link RawTrie}s 
	 */
	public MultiRawTrie(RawTrie[] rawWordTries) {
		// At least one chunk is required, and none may be null.
		if(rawWordTries == null || rawWordTries.length == 0) {
			throw new IllegalArgumentException("rawWordTries and rawWordTrieSizes must be valid");
		}
		for(int i = 0; i < rawWordTries.length; i++) {
			if(rawWordTries[i] == null) {
				throw new IllegalArgumentException("Null rawWordTrie is not allowed.");
			}
		}
		
		// Sets as the chunk references the rawWordTries that we are given
		this.chunks = rawWordTries;
		
		int total = 0;
		// Sets the ends of each chunk 
		this.chunkEnds = new int[rawWordTries.length - 1];				// for each chunk except the last, set its end position
		for(int i = 0; i < rawWordTries.length - 1; i++) {
			total = total + rawWordTries[i].getNodeCount();
			chunkEnds[i] = total;
		}
	}
	
	@Override
	public final int getChildCount(int nodeIndex) {
		int ci = this.getChunkIndex(nodeIndex);
		// The local index is the node index minus the end of the previous chunk. Node 120 becomes
		// local node 20 of chunk 1.
		return this.chunks[ci].getChildCount(ci > 0 ? nodeIndex - this.chunkEnds[ci -1 ] : nodeIndex);
	}

	/**
	 * Gets the first child of a trie record
	 * @param nodeIndex the index of the record to get the children from
	 * @return the position of the first child of this trie record
	 */
	@Override
	public final int getFirstChild(int nodeIndex) {
		int ci = this.getChunkIndex(nodeIndex);
		return this.chunks[ci].getFirstChild(ci > 0 ? nodeIndex - this.chunkEnds[ci - 1] : nodeIndex);
	}

	/**
	 * Gets the weight of a record
	 * @param nodeIndex the index of the record to get the weight from
	 * @return the weight of this record
	 */
	@Override
	public final int getWeight(int nodeIndex) {
		int ci = this.getChunkIndex(nodeIndex);
		return this.chunks[ci].getWeight(ci > 0 ? nodeIndex - this.chunkEnds[ci -1] : nodeIndex);
	}

	/**
	 * Gets the word index of a record
	 * @param nodeIndex the index of the record to get the word index from
	 * @return the word index of this record
	 */
	@Override
	public final int getWordIndex(int nodeIndex) {
		int ci = this.getChunkIndex(nodeIndex);
		return this.chunks[ci].getWordIndex(ci > 0 ? nodeIndex - this.chunkEnds[ci - 1] : nodeIndex);
	}

	/**
	 * Finds out which chunk is the appropriate for seeking a record
	 * @param nodeIndex the index of the record to check for the corresponding chunk
	 * @return the index of the chunk to use to find the node with specified index
	 */
	public final int getChunkIndex(int nodeIndex) {
		int retVal = 0;
		// This is a linear scan. With ends [100, 150], node 99 maps to chunk 0, 120 to chunk 1,
		// and 150 or more to the last chunk, which also takes any index past the total. With a
		// single chunk the array is empty and the result is always 0.
		while(retVal < this.chunkEnds.length && nodeIndex >= this.chunkEnds[retVal]) {
			retVal++;
		}
		return retVal;
	}

	@Override
	public int getNodeCount() {
		// With ends [100, 150] and a last chunk of 30 nodes, this returns 150 + 30 = 180.
		int previous = this.chunkEnds.length > 0 ? this.chunkEnds[this.chunkEnds.length - 1] : 0;
		return previous + this.chunks[this.chunks.length - 1].getNodeCount();
	}

	@Override
	public void close() {
		if(this.chunks != null) {
			// Each chunk is closed once and then nulled, so a repeated close does nothing to it.
			for(int i = 0; i < this.chunks.length; i++) {
				if(this.chunks[i] != null) {
					this.chunks[i].close();
					this.chunks[i] = null;
				}
			}
		}
		this.chunks = null;
	}

}
