package com.solrefen.trie.sorted;

import com.solrefen.trie.sorted.level.LevelTrie;
import com.solrefen.trie.search.RankedTrie;

/**
 * Letter trie that stores a weight for each node.
 */
public interface WeightedLetterTrie extends LevelTrie, RankedTrie
{
  /**
   * Look up for any children is already created, if not, then create one
   * 
   * @param currentNode
   *          the parent node of the retrieved child
   * @param symbol
   *          symbol of the new child
   * @param addWeight
   *          whether the weight of the child should be incremented
   * @param weightIncrement
   *          extra weight to add to the node
   * @return the child node, or -1 if none could be found or added
   */
  public int findOrAddChild(int currentNode, int symbol, boolean addWeight,
      int weightIncrement);

  /**
   * Return the array of node counts in each trie level.
   * 
   * @return the array of node counts in each trie level.
   */
  int[] getLevelSizes();

  /** Appends a node to the given level, as getLevelStart does. */
  default int allocateNode(int level) { return getLevelStart(level); }

  /** Siblings are chained through the link. */
  default int getNextSibling(int index) { return getLink(index); }

  /** The weight is written through setNextSibling. */
  default void setWeight(int index, int weight) { setNextSibling(index, weight); }

  default int getLetterNode(int index) { return getWordIndex(index); }

  default int[] getLevelCounts() { return getLevelSizes(); }
}
