package com.solrefen.trie.node;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.trie.sorted.level.LevelOffsetTrie;
import com.solrefen.trie.sorted.level.LevelTrie;

/**
 * Superclass for trie node arrays stored in a growable byte array.
 * 
 */
public abstract class TrieNode implements LevelTrie, LevelOffsetTrie {

	protected int index;
	protected String prefix;
	protected byte[] data;
	protected int count;

	public TrieNode(int nodeCount) {
		this.count = nodeCount;
		init();
	}

	/**
	 * Appends a new node and returns its index, or -1 if the node limit is
	 * reached. Generates a larger byte array if the currently allocated array
	 * is full.
	 */
	@Override
	public final int getLevelStart(int level) {
		// Indices run 0 to count-1; once the last is used, appends return -1.
		if (index == count - 1) {
			return -1;
		}
		// Grows by 1000 nodes when full: 4-byte nodes go from 4000 to 8000 bytes at index 999.
		if (index == (data.length / nodeSize()) - 1) {
			byte[] newData = new byte[data.length + (nodeSize() * 1000)];
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;
		}
		this.index++;
		initNode(index);
		return index;
	}

	@Override
	public final int getNodeCount() {
		return index;
	}

	/**
	 * Index starts at -1 so that the call to getLevelStart() creates node 0.
	 * As such, further nodes are added starting at node index 1.
	 * 
	 */
	private void init() {
		// Runs inside the superclass constructor, so nodeSize() and initNode() may use only
		// constants and data.
		data = new byte[nodeSize() * 1000];
		index = -1;
		getLevelStart(0);
	}

	protected abstract int nodeSize();

	protected abstract void initNode(int index);

	@Override
	public final int getNodeCount2() {
		return count;
	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public final void clear() {

	}

	/**
	 * Persist byte array.
	 */
	@Override
	public final void copyTo(ByteStore b, String filename) throws StoreException {
		// Writes only the used nodes, not the spare capacity.
		b.write(prefix + filename, data, (index + 1) * nodeSize());
	}

	/**
	 * Load byte array.
	 */
	@Override
	public final void moveTo(ByteStore b, String filename) throws StoreException {
		byte[] d = b.read(prefix + filename);
		if (d != null && d.length > 0) {
			data = d;
			// The loaded array is exactly full, so the next append grows it; a null or empty read
			// keeps the current nodes.
			index = (d.length / nodeSize()) - 1;
		}
	}

	/**
	 * Delete byte array and reinitialize.
	 */
	@Override
	public final void delete(ByteStore b, String filename) {
		b.delete(prefix + filename);
		init();
	}

	@Override
	public final void close() {
		data = null;
	}

}
