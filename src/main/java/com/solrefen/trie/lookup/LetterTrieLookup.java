/*
 * Finds and inserts words in a RawLetterTrie whose children are chained by first-child and
 * next-sibling links. findChild and walk descend one symbol at a time, while addWord follows
 * existing nodes, appends new ones for the unmatched tail and marks the last node as a word end.
 * The other methods forward edits and ByteStore transfer to the wrapped trie.
 */
package com.solrefen.trie.lookup;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.trie.lookup.raw.RawLetterTrie;
import com.solrefen.trie2.WordTrie;

/**
 * LetterTrieLookup combines WordTrie and editable RawLetterTrie
 */
public final class LetterTrieLookup extends WordTrie implements WordLookup
{
  /**
   * The constructor passes the same object to WordTrie; this field gives access to its editing
   * methods.
   */
  private RawLetterTrie trie;

  public LetterTrieLookup(RawLetterTrie trie)
  {
    super(trie);
    this.trie = trie;
  }

  @Override
  public final int findChild(int index, char symbol)
  {
    index = trie.getFirstChild(index);
    int attempts = 0;
    // Each sibling scan takes at most 100 steps; -1 means the child list ended without a match.
    while (index != -1 && charAt(index) != symbol)
    {
      if (attempts++ >= 100)
      {
        break;
      }
      index = trie.getNextSibling(index);
    }
    return index;
  };

  @Override
  protected final int walk(char[] symbols, int wordIndex, int index)
  {
    for (; wordIndex != symbols.length; wordIndex++)
    {
      char symbol = symbols[wordIndex];
      index = trie.getFirstChild(index);
      // node indices outside 0..65534 are not valid
      if (index < 0 || index > 65534)
      {
        index = -1;
        break;
      }
      int attempts = 0;
      while (index != -1 && charAt(index) != symbol)
      {
        if (attempts++ >= 100)
        {
          break;
        }
        index = trie.getNextSibling(index);
        if (index < 0 || index > 65534)
        {
          index = -1;
          return index;
        }
      }
      // -1 here means the sibling chain ended before any node held this symbol, so the word is not
      // in the trie.
      if (index == -1)
      {
        index = -1;
        return index;
      }
    }
    return index;
  }

  @Override
  public final int addWord(String word)
  {
    int wordIndex = 0;
    int nodeIndex;
    int parentIndex = 0;
    char[] symbols = word.toCharArray();
    int iterationCount = 0;
    // once a symbol is missing, all following symbols become new nodes
    boolean needNewChild = false;
    // Only the first 100 symbols of a word are processed.
    while (wordIndex < word.length() && iterationCount++ < 100)
    {
      if (!needNewChild)
      {
        char symbol = symbols[wordIndex];
        nodeIndex = trie.getFirstChild(parentIndex);
        int previousSibling = -1;
        int saveC = 0;
        while (nodeIndex != -1 && charAt(nodeIndex) != symbol)
        {
          if (saveC++ >= 100)
            break;
          previousSibling = nodeIndex;
          nodeIndex = trie.getNextSibling(nodeIndex);
        }
        // No match, so reuse the last sibling visited so the new node can be chained after it; if
        // the parent had no children it stays -1.
        if (nodeIndex == -1)
        {
          nodeIndex = previousSibling;
        }
        if (nodeIndex == -1 || charAt(nodeIndex) != symbols[wordIndex])
        {
          needNewChild = true;
        }
      }
      else
      {
        // The previous symbol created a fresh node without children, so this one becomes its first
        // child.
        nodeIndex = -1;
      }
      if (needNewChild)
      {
        // nodeIndex holds the last visited sibling, if any
        int newNode = addChild(symbols[wordIndex], parentIndex);
        if (newNode == -1 || newNode > 65534)
          return -1;
        // Example: with "ab" stored, adding "ac" finds 'a', scans its children, ends on 'b', and
        // links the new 'c' as b's next sibling.
        if (nodeIndex == -1)
        {
          setFirstChild(parentIndex, newNode);
          parentIndex = newNode;
        }
        else
        {
          setNextSibling(nodeIndex, newNode);
          parentIndex = newNode;
        }
      }
      else
      {
        parentIndex = nodeIndex;
      }
      wordIndex++;
    }
    // setLink with 0 marks the node as a word end; an empty word skips the loop, so node 0 is
    // marked and returned.
    if (!isWordEnd(parentIndex))
    {
      setLink(parentIndex, 0);
    }
    return parentIndex;
  }

  @Override
  public final int addChild(char symbol, int index)
  {
    return trie.addChild(symbol, index);
  }

  @Override
  public final void setFirstChild(int index, int child)
  {
    trie.setFirstChild(index, child);
  }

  @Override
  public final void setNextSibling(int index, int sibling)
  {
    trie.setNextSibling(index, sibling);
  }

  @Override
  public final void setLink(int index, int link)
  {
    trie.setLink(index, link);
  }

  @Override
  public final int getNextSibling(int index)
  {
    return trie.getNextSibling(index);
  }

  @Override
  public final void copyTo(ByteStore store, String tag) throws StoreException
  {
    trie.copyTo(store, tag);
  }

  @Override
  public final void moveTo(ByteStore store, String tag) throws StoreException
  {
    trie.moveTo(store, tag);
  }

  @Override
  public final void delete(ByteStore store, String tag)
  {
    trie.delete(store, tag);
  }

  @Override
  public final void clear()
  {
    trie.clear();
  }
}
