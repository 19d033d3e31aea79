package com.solrefen.trie.raw.node;

import com.solrefen.trie.raw.RawTrie;

/**
 * This is the raw form of a node from the trie structure. The difference between
 * this and the root node is that the root node doesn't have a word index.  
 */
public abstract class AbstractRawNode implements RawTrie {
	
}
