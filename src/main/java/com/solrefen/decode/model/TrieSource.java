/*
 * Declares lookups over a trie addressed by int ids: child search by character, parent index,
 * terminal flag, weight and letters.
 */
package com.solrefen.decode.model;

public interface TrieSource {
	float getCharCost(char character);

	int getChildIndex(int charIndex);

	int findChild(int symbolId, int parentWordId, char c);

	int getParentIndex(int wordId);

	boolean isLoaded();

	int getNodeCount();

	boolean isTerminal(int wordId);

	double getWeight(int wordId);

	char[] getLetters(int wordId);
}
