package com.solrefen.trie.sorted.level;

import com.solrefen.a.storage.StoreTransfer;

/**
 * LevelTrie is a trie supporting operations that work on levels such as
 * getLevelStart.
 */
public interface LevelTrie extends StoreTransfer, LevelOffsetTrie {
	/**
	 * Retrieves the start node of the given level.
	 * 
	 * @param level
	 *            the level index
	 * @return the start node, or -1 if there is none
	 */
	public int getLevelStart(int level);

	/**
	 * SortedLetterTrie uses the link both to point a parent at its first child and to chain
	 * siblings.
	 */
	public void setLink(int index, int link);

	/**
	 * Retrieves the number of nodes created in the trie
	 * 
	 * @return number of allocated nodes
	 */
	public int getNodeCount2();

	public void setFirstChild(int index, int child);

	public void setNextSibling(int index, int sibling);

	public void setSymbol(int index, int symbol);

	/**
	 * MultiLevelTrie closes every level in order when it is closed.
	 */
	@Override
	void close();

}
