package com.solrefen.trie.sorted;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.trie.sorted.level.MultiLevelTrie;
import com.solrefen.util.CappedPriorityQueue;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * SortedLetterTrie is a trie of letters with weight support. It supports
 * retrieving the children of a node ordered by weight.
 */
public final class SortedLetterTrie implements WeightedLetterTrie
{
  private final MultiLevelTrie trie;
  private final Comparator comparator;

  public SortedLetterTrie(MultiLevelTrie editableRawLetterTrie)
  {
    if (editableRawLetterTrie == null)
    {
      throw new IllegalArgumentException("editableRawLetterTrie cannot be null");
    }
    trie = editableRawLetterTrie;
    // Orders by ascending weight, so the queue head is always the lightest child.
    comparator = new NodeWeightComparator(editableRawLetterTrie);
  }

  /**
   * Returns up to maxSize children of index, heaviest first. Children are chained through getLink,
   * and at most 65536 are visited.
   */
  @Override
  public final List getTopChildren(int index, int maxSize)
  {
    PriorityQueue topChildrenQueue = new CappedPriorityQueue(maxSize, comparator);
    Integer topLetter;

    int child = trie.getFirstChild(index);
    int attempts = 0;
    while (child != -1 && attempts++ < 65536)
    {
      topChildrenQueue.add(child);
      child = trie.getLink(child);
    }

    // The queue is sorted in reverse, so the list is filled from the front
    List topChildren = new LinkedList();
    // Weights 3, 7, 5 leave the queue as 3, 5, 7 and end up in the list as 7, 5, 3.
    while (!topChildrenQueue.isEmpty())
    {
      topLetter = (Integer) topChildrenQueue.remove();
      topChildren.add(0, topLetter);
    }

    return topChildren;
  }

  @Override
  public final int getFirstChild(int parentNode)
  {
    return trie.getFirstChild(parentNode);
  }

  /**
   * Return the weight of a node
   * 
   * @param nodeNumber
   *          node number, goes from 0 to nodeCount
   * 
   * @return the weight of the node
   */
  @Override
  public final int getWeight(int nodeNumber)
  {
    return trie.getWeight(nodeNumber);
  }

  @Override
  public final int getChildCount(int index)
  {
    return trie.getChildCount(index);
  }

  @Override
  public final int getWordIndex(int index)
  {
    return trie.getWordIndex(index);
  }

  @Override
  public final int getNodeCount()
  {
    return trie.getNodeCount();
  }

  @Override
  public final int getLink(int index)
  {
    return trie.getLink(index);
  }

  @Override
  public final int getLevelStart(int levelIndex)
  {
    return trie.getLevelStart(levelIndex);
  }

  @Override
  public final void setLink(int index, int link)
  {
    trie.setLink(index, link);
  }

  @Override
  public final void setNextSibling(int index, int sibling)
  {
    trie.setNextSibling(index, sibling);
  }

  @Override
  public final void setFirstChild(int index, int child)
  {
    trie.setFirstChild(index, child);
  }

  @Override
  public final void setSymbol(int index, int symbol)
  {
    trie.setSymbol(index, symbol);
  }

  /**
   * Retrieves the number of nodes created in the trie
   * 
   * @return number of allocated nodes
   */
  @Override
  public final int getNodeCount2()
  {
    return this.trie.getNodeCount2();
  }

  /*******************************
   * Weighted Trie
   *******************************/

  /**
   * Retrieves the child of a parent matching the provided symbol. If no child
   * matches, a node from the next level is added as a new child.
   * 
   * @param index
   *          the parent node
   * @param symbol
   *          the symbol to search
   * @param addWeight
   *          whether the weight of an existing child should be incremented
   * @param weightIncrement
   *          weight to add to an existing child
   * @return the child node, or -1 if none could be found or added
   */
  @Override
  public final int findOrAddChild(int index, int symbol, boolean addWeight, int weightIncrement)
  {
    // Children are matched by getWordIndex against symbol and chained through getLink, scanning at
    // most 65536. If none matches, the start node of the level after the parent's chunk becomes
    // the new child. It is appended with setFirstChild on the last sibling, or setLink on a parent
    // with no children. Returns -1 for parent -1 or when that level has no start node.
    if (index != -1)
    {
      int prevNode = -1;
      int child = getFirstChild(index);
      int c = 0;
      while (child != -1 && getWordIndex(child) != symbol && c++ < 65536)
      {
        prevNode = child;
        child = getLink(child);
      }

      // If no child has the letter as a symbol
      if (child == -1)
      {
        // get the start node of the next level regardless of the child count
        child = getLevelStart(this.trie.getChunkIndex(index) + 1);

        if (child == -1)
        {
          return -1;
        }

        setSymbol(child, symbol);

        // new node -> link it from the previous sibling or the parent
        if (prevNode != -1)
          setFirstChild(prevNode, child);
        else
          setLink(index, child);

      }
      else if (addWeight)
      {
        // Weight is read with getWeight and written back through setNextSibling: weight 4 with
        // increment 2 stores 6.
        setNextSibling(child, getWeight(child) + weightIncrement);
      }
      return child;
    }

    return -1;
  }

  /* StoreTransfer */

  /**
   * Copies the data of the trie into the given store, using the given tag.
   * 
   * @param store
   *          the store to hold the data
   * @param tag
   *          the tag to identify the data with
   * @throws StoreException
   */
  @Override
  public final void copyTo(ByteStore store, String tag) throws StoreException
  {
    trie.copyTo(store, tag);
  }

  /**
   * Loads the data with the given tag from the store into the trie.
   * 
   * @param store
   *          the store that holds the data
   * @param tag
   *          the tag of the data to load into the trie
   * @throws StoreException
   */
  @Override
  public final void moveTo(ByteStore store, String tag) throws StoreException
  {
    trie.moveTo(store, tag);
  }

  /**
   * Deletes the data with the given tag from the store.
   * 
   * @param store
   *          the store that holds the data
   * @param tag
   *          the tag of the data to remove
   */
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

  @Override
  public final int[] getLevelSizes()
  {
    return trie.getLevelSizes();
  }

  @Override
  public final void close()
  {
    if (trie != null)
    {
      trie.close();
    }
  }

}
