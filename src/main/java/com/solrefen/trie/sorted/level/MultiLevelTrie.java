package com.solrefen.trie.sorted.level;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.trie.raw.MultiRawTrie;

/**
 * Trie in which every chunk is a level.
 */
public final class MultiLevelTrie extends MultiRawTrie implements LevelTrie {

	private LevelTrie[] levels;

	public MultiLevelTrie(LevelTrie[] levels) {
		super(levels);
		this.levels = levels;
		// chunkEnds[i] is the global index one past level i: levels of 5, 3 and 4 nodes give 5 and
		// 8. The last level needs no end entry, so the loop stops one short.
		for (int i = 0, sum = 0; i < levels.length - 1; i++) {
			sum += levels[i].getNodeCount2();
			this.chunkEnds[i] = sum;
		}
	}

	@Override
	public final int getLink(int childNodeIndex) {
		// Subtracting the previous level's end gives the index inside the level: with ends 5 and
		// 8, global node 6 is node 1 of level 1.
		int chunkIndex = getChunkIndex(childNodeIndex);
		if (chunkIndex > 0) { // Fix offset for none first chunk
			childNodeIndex -= chunkEnds[chunkIndex - 1];
		}
		return levels[chunkIndex].getLink(childNodeIndex);
	}

	@Override
	public final int getLevelStart(int levelIndex) {
		// Each level reports its own start as a local index, which is shifted to a global index
		// here. A -1 start is returned unchanged.
		int startNodeIndex = levels[levelIndex].getLevelStart(0);

		if (startNodeIndex == -1) {
			return -1;
		}

		if (levelIndex > 0) {
			startNodeIndex += chunkEnds[levelIndex - 1];
		}

		return startNodeIndex;
	}

	@Override
	public final void setLink(int index, int link) {
		int chunkIndex = getChunkIndex(index);
		// Fix offset for none first chunk
		int chunkedIndex = chunkIndex > 0 ? index - chunkEnds[chunkIndex - 1]
				: index;

		levels[chunkIndex].setLink(chunkedIndex, link);
	}

	@Override
	public final void setNextSibling(int index, int nextSibling) {
		int chunkIndex = getChunkIndex(index);
		// Fix offset for none first chunk
		int chunkedIndex = chunkIndex > 0 ? index - chunkEnds[chunkIndex - 1]
				: index;

		levels[chunkIndex].setNextSibling(chunkedIndex, nextSibling);
	}

	@Override
	public final void setFirstChild(int index, int firstChild) {
		int chunkIndex = getChunkIndex(index);
		// Fix offset for none first chunk
		int chunkedIndex = chunkIndex > 0 ? index - chunkEnds[chunkIndex - 1]
				: index;

		levels[chunkIndex].setFirstChild(chunkedIndex, firstChild);
	}

	@Override
	public final void setSymbol(int index, int nextSibling) {
		int chunkIndex = getChunkIndex(index);
		// Fix offset for none first chunk
		int chunkedIndex = chunkIndex > 0 ? index - chunkEnds[chunkIndex - 1]
				: index;

		levels[chunkIndex].setSymbol(chunkedIndex, nextSibling);
	}

	@Override
	public final int getNodeCount() {
		int nodeCount = 0;
		for (int i = 0; i < chunks.length; ++i) {
			nodeCount += chunks[i].getNodeCount();
		}
		return nodeCount;
	}

	/**
	 * Return the array of node counts in each trie level.
	 * 
	 * @return the array of node counts in each trie level.
	 */
	public final int[] getLevelSizes() {
		// Entry i holds the node count of level i, in level order.
		int[] levelSizes = new int[chunks.length];
		for (int i = 0; i < chunks.length; i++) {
			levelSizes[i] = chunks[i].getNodeCount();
		}
		return levelSizes;
	};

	/**
	 * Retrieves the number of nodes created in the trie
	 * 
	 * @return number of allocated nodes
	 */
	@Override
	public final int getNodeCount2() {
		return (chunkEnds.length > 0 ? chunkEnds[chunkEnds.length - 1] : 0)
				+ levels[levels.length - 1].getNodeCount2();
	}

	/* StoreTransfer */

	/**
	 * Copies the data of every level into the given store, each under its own
	 * level tag.
	 * 
	 * @param store
	 *            the store to hold the data
	 * @param tag
	 *            the tag to identify the data with
	 * @throws StoreException
	 */
	@Override
	public final void copyTo(ByteStore store, String tag) throws StoreException {
		// Each level is keyed by the tag and its 1-based number, as <tag>_level_1, <tag>_level_2.
		for (int i = 0; i < levels.length; i++) {
			levels[i].copyTo(store, tag + "_level_" + (i + 1));
		}
	}

	/**
	 * Loads the data of every level from the given store, each from its own
	 * level tag.
	 * 
	 * @param store
	 *            the store that holds the data
	 * @param tag
	 *            the tag of the data to load into the trie
	 * @throws StoreException
	 */
	@Override
	public final void moveTo(ByteStore store, String tag) throws StoreException {
		// Reads the same keys copyTo writes, in the same level order.
		for (int i = 0; i < levels.length; i++) {
			levels[i].moveTo(store, tag + "_level_" + (i + 1));
		}
	}

	/**
	 * Deletes the data of every level from the given store.
	 * 
	 * @param store
	 *            the store that holds the data
	 * @param tag
	 *            the tag of the data to remove
	 */
	@Override
	public final void delete(ByteStore store, String tag) {
		for (int i = 0; i < levels.length; i++) {
			levels[i].delete(store, tag + "_level_" + (i + 1));
		}
	}

	@Override
	public final void clear() {
		for (LevelTrie level : levels) {
			level.clear();
		}
	}

	@Override
	public final void close() {
		if (this.levels != null) {
			for (int i = 0; i < levels.length; i++) {
				levels[i].close();
			}
		}
		// Any later call that reads levels throws NullPointerException; a second close does
		// nothing.
		levels = null;
	}
}
