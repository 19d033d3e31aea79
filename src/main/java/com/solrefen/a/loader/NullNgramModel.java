/*
 * Empty n-gram trie with zero nodes: every node query returns zero counts and weights or -1
 * indexes, and close does nothing.
 */
package com.solrefen.a.loader;

import com.solrefen.trie.raw.RawTrie;

/**
 * RawTrie that is not yet loaded - will be updated in background
 */
final class NullNgramModel implements RawTrie{
    
    @Override
    public int getFirstChild(int node) {
        return -1;
    }

    @Override
    public int getWeight(int node) {
        return 0;
    }

    /**
     * Zero nodes, unlike the one node of the empty letter models.
     */
    @Override
    public int getNodeCount() {
        return 0;
    }

    @Override
    public int getChildCount(int node) {
        return 0;
    }

    @Override
    public int getWordIndex(int node) {
        return -1;
    }

    @Override
    public void close() {
    }
}
