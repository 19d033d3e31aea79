/*
 * Lets readers written against either name of a property use the same block. Each default forwards
 * to its twin, so a call reaches whichever one the implementation overrides. The link runs in a
 * ring, getWordId to getNextSibling2 to getLink and back, so overriding any one of the three
 * serves all of them. A pair with neither member overridden calls back and forth until the stack
 * overflows.
 */
package com.solrefen.trie.packed;

/**
 * A block of letter-trie nodes. Each node has a letter, a run of children sorted by letter, a
 * parent and a link: the word-trie node of the word that ends there, or -1. The tries name these
 * in two ways, so each name defaults to its twin; an implementation gives one of each pair (of
 * the link, one of three).
 */
public interface DictionaryBlock {

	int getFirstChild(int node);

	int getChildCount(int node);

	default char getChar(int node) { return charAt(node); }

	default char charAt(int node) { return getChar(node); }

	default int getNodeCount() { return size(); }

	default int size() { return getNodeCount(); }

	default boolean hasWord(int node) { return isWordEnd(node); }

	default boolean isWordEnd(int node) { return hasWord(node); }

	default int getParent(int node) { return getWordIndex(node); }

	default int getWordIndex(int node) { return getParent(node); }

	default int getWordId(int node) { return getNextSibling2(node); }

	default int getNextSibling2(int node) { return getLink(node); }

	default int getLink(int node) { return getWordId(node); }
}
