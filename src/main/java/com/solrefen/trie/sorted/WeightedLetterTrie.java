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
}
