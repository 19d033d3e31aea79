package com.solrefen.trie.lookup;

import com.solrefen.trie.lookup.raw.RawLetterTrie;
import com.solrefen.trie2.TrieLookup;

/**
 * WordLookup adds support for addWord
 */
public interface WordLookup extends RawLetterTrie, TrieLookup
{
  /**
   * Inserts word and returns the node of its last character, or -1 when the trie is full.
   */
  public int addWord(String word);
}
