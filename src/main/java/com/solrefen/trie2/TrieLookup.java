package com.solrefen.trie2;

import com.solrefen.trie.packed.DictionaryBlock;

/**
 * Word-level lookups over the DictionaryBlock node accessors.
 */
public interface TrieLookup extends DictionaryBlock {

    int findWord(String word);

    int nextWordIndex(String word);

    int locate(String word);

    String getWord(int nodeIndex);

    String buildWord(int nodeIndex);

    int findChild(int nodeIndex, char c);

}
