package com.solrefen.trie.lookup.raw;

import com.solrefen.a.storage.StoreTransfer;

/**
 * RawLetterTrie is a letter trie with methods to manage its structure, to
 * store the data and to load data.
 * 
 * addChild, setLink, setFirstChild and setNextSibling help with tree
 * building. copyTo/moveTo/delete help with storage handling.
 */
public interface RawLetterTrie extends StoreTransfer, RawTrieSiblings
{
  /**
   * Allocates a node that is not yet linked; callers attach it with setFirstChild or
   * setNextSibling. Returns -1 when no node can be allocated.
   */
  public int addChild(char symbol, int index);

  public void setLink(int index, int link);

  public void setFirstChild(int index, int child);

  public void setNextSibling(int index, int nextSibling);
}
