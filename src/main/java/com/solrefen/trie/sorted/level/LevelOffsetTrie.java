/*
 * Adds to RawTrie a getLink lookup that takes a node index.
 */
package com.solrefen.trie.sorted.level;

import com.solrefen.trie.raw.RawTrie;

public interface LevelOffsetTrie extends RawTrie {
	public int getLink(int index);

}
