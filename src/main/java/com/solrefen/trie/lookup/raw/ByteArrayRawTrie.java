package com.solrefen.trie.lookup.raw;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.util.ByteCodec;

/**
 * This is a byte array implementation for RawLetterTrie. So this class
 * implements the methods that works on the low level trie structure. The trie
 * holds at most 65535 nodes.
 * 
 * Each node takes 10 bytes: link (0), symbol (2), first child (4), next
 * sibling (6) and word index (8).
 */
public final class ByteArrayRawTrie implements RawLetterTrie, RawTrieSiblings
{
  /**
   * Node i occupies bytes i*10 to i*10+9, so node 3 starts at byte 30. Grows by 100000 bytes,
   * 10000 nodes, at a time.
   */
  private byte[] data;

  /**
   * Highest allocated node index; -1 only while reset runs. Node 0 is the root.
   */
  private int lastNode;

  public ByteArrayRawTrie()
  {
    reset();
  }

  @Override
  public final boolean isWordEnd(int index)
  {
    // New nodes get link -1, so any other link value marks a word end.
    return getLink(index) != -1;
  }

  @Override
  public final int getLink(int index)
  {
    return ByteCodec.shortToInt(ByteCodec.readShort(data, index * 10 + 0));
  }

  @Override
  public final char charAt(int index)
  {
    return ByteCodec.readChar(data, index * 10 + 2);
  }

  @Override
  public final int getFirstChild(int index)
  {
    return ByteCodec.shortToInt(ByteCodec.readShort(data, index * 10 + 4));
  }

  /**
   * Retrieve the number of children under the given node (This method is not
   * implemented)
   * 
   * @param index
   *          the node index of the current node
   * @return the number of children
   */
  @Override
  public final int getChildCount(int index)
  {
    throw new UnsupportedOperationException(
        "A linked raw letter trie does not support the method getLetterChildrenCount");
  }

  @Override
  public final int getWordIndex(int index)
  {
    return ByteCodec.shortToInt(ByteCodec.readShort(data, index * 10 + 8));
  }

  /**
   * Retrieves the number of allocated nodes in the dictionary
   * 
   * @return number of allocated nodes
   */
  @Override
  public final int size()
  {
    return lastNode + 1;
  }

  @Override
  public final int getNextSibling(int index)
  {
    return ByteCodec.shortToInt(ByteCodec.readShort(data, index * 10 + 6));
  }

  /**
   * Adds a node with the given symbol and word index
   * 
   * @param symbol
   *          symbol of the new child
   * @param wordIndex
   *          word index of the new child
   * @return index of the new child, or -1 if the trie is full
   */
  @Override
  public final int addChild(char symbol, int wordIndex)
  {
    int node = -1;
    // 65534 is the highest index, giving 65535 nodes. A full trie returns -1 and leaves data
    // untouched.
    if (lastNode != 65534)
    {
      // Increase capacity
      if (lastNode == data.length / 10 - 1)
      {
        byte[] newData = new byte[data.length + 100000];
        System.arraycopy(data, 0, newData, 0, data.length);
        data = newData;
      }
      ++lastNode;
      ByteCodec.writeChar(data, lastNode * 10 + 2, symbol);
      ByteCodec.writeShort(data, lastNode * 10 + 8, ByteCodec.intToShort(wordIndex));
      setFirstChild(lastNode, -1);
      setNextSibling(lastNode, -1);
      setLink(lastNode, -1);
      node = lastNode;
    }
    return node;
  }

  @Override
  public final void setFirstChild(int index, int child)
  {
    ByteCodec.writeShort(data, index * 10 + 4, ByteCodec.intToShort(child));
  }

  @Override
  public final void setNextSibling(int index, int sibling)
  {
    ByteCodec.writeShort(data, index * 10 + 6, ByteCodec.intToShort(sibling));
  }

  @Override
  public final void setLink(int index, int link)
  {
    ByteCodec.writeShort(data, index * 10 + 0, ByteCodec.intToShort(link));
  }

  @Override
  public final void copyTo(ByteStore store, String tag) throws StoreException
  {
    // Only copy the data till the last node
    store.write("tinyLetter" + tag, data, (lastNode + 1) * 10);
  }

  @Override
  public final void moveTo(ByteStore store, String tag) throws StoreException
  {
    // A missing or empty entry keeps the current nodes. Otherwise every complete 10-byte node in
    // the stored bytes counts as allocated, and the next addChild grows the array first.
    byte[] newData = store.read("tinyLetter" + tag);
    if (newData != null && newData.length > 0)
    {
      data = newData;
      lastNode = newData.length / 10 - 1;
    }
  }

  @Override
  public final void delete(ByteStore store, String tag)
  {
    store.delete("tinyLetter" + tag);
    // Afterwards only the root remains.
    reset();
  }

  @Override
  public final void clear()
  {

  }

  /**
   * Root is node 0 with symbol '*' and word index -1; it has no child, no sibling and is not a
   * word end.
   */
  private void reset()
  {
    data = new byte[100000];
    lastNode = -1;
    int rootNode = addChild('*', -1);
    setFirstChild(rootNode, -1);
    setNextSibling(rootNode, -1);
    setLink(rootNode, -1);
  }
}
