package com.solrefen.trie.lookup.raw;

import com.solrefen.trie.packed.DictionaryBlock;

/**
 * DictionaryBlock with access to the next sibling of a node.
 */
public interface RawTrieSiblings extends DictionaryBlock
{
  /**
   * Returns the next node under the same parent, or -1 at the end of the chain.
   */
  public int getNextSibling(int index);
}
