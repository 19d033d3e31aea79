/*
 * Orders boxed Integer node indices by ascending node weight read from a MultiLevelTrie;
 * SortedLetterTrie passes it to a CappedPriorityQueue to rank children.
 */
package com.solrefen.trie.sorted;

import com.solrefen.trie.sorted.level.MultiLevelTrie;
import java.util.Comparator;

/**
 * Compares node indices by the weight of the nodes.
 */
public final class NodeWeightComparator implements Comparator
{
  private MultiLevelTrie trie;

  @Override
  public final int compare(Object nodeOffset1, Object nodeOffset2)
  {
    Integer offset1 = (Integer) nodeOffset1;
    Integer offset2 = (Integer) nodeOffset2;

    int weight1 = trie.getWeight(offset1.intValue());
    int weight2 = trie.getWeight(offset2.intValue());

    // Comparing rather than subtracting the weights avoids int overflow.
    if (weight1 < weight2)
      return -1;
    else if (weight1 > weight2)
      return 1;
    else
      return 0;
  }

  public NodeWeightComparator(MultiLevelTrie trie)
  {
    super();
    this.trie = trie;
  }
}
