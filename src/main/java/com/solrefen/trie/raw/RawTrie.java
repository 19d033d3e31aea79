package com.solrefen.trie.raw;

/**
 * This interface provides an easily extensible way for traversing the 
 * trie datastructure. Each implementing class has to provide 0-based 
 * indexing of its nodes.
 */
public interface RawTrie {
	
	/**
	 * Gets the position of the first child of an index record of the trie
	 * @param nodeIndex the node index for the operation 
	 * @return the index of the first child of the node with specified index
	 */
	int getFirstChild(int nodeIndex);
	
	/**
	 * Gets the weight of the node with specified index
	 * @param nodeIndex the index of the node to return the weight of
	 * @return the weight of the node
	 */
	int getWeight(int nodeIndex);
	
	/**
	 * Gets the number of children of the specified node
	 * @param nodeIndex the index of the node for which to get the number of children
	 * @return the number of children of the node
	 */
	int getChildCount(int nodeIndex);
	
	/**
	 * Gets the index of the word that this node holds
	 * @param nodeIndex the index of the node to get the word index of
	 * @return the index of the word that is in the specified node
	 */
	int getWordIndex(int nodeIndex);
	
	/**
	 * Gets the number of nodes of this trie
	 * @return this number of nodes of this trie
	 */
	int getNodeCount();
	
	/**
	 * Releases the memory used
	 */
	void close();
	
}
