/*
 * Extends DictionaryBlock with word lookups by string and word rebuilding from a node index. The
 * default methods are aliases: find and findIndex call findWord, findWordNode calls nextWordIndex,
 * getWordNode calls getLink, and getWordAt and getChild forward to getWord and findChild.
 */
package com.solrefen.trie2;

import com.solrefen.trie.packed.DictionaryBlock;

public interface TrieLookup extends DictionaryBlock {

    int findWord(String word);

    int nextWordIndex(String word);

    int locate(String word);

    String getWord(int nodeIndex);

    String buildWord(int nodeIndex);

    int findChild(int nodeIndex, char c);

    default int find(String word) { return findWord(word); }

    default int findIndex(String word) { return findWord(word); }

    default int findWordNode(String word) { return nextWordIndex(word); }

    default int getWordNode(int nodeIndex) { return getLink(nodeIndex); }

    default String getWordAt(int nodeIndex) { return getWord(nodeIndex); }

    default int getChild(int nodeIndex, char c) { return findChild(nodeIndex, c); }

}
