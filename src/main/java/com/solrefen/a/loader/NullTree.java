/*
 * Empty level trie that reports zero nodes from both node counts, -1 for every child, link, word
 * index and level start, and zero weights and child counts; every setter, store transfer and clear
 * does nothing.
 */
package com.solrefen.a.loader;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.trie.sorted.level.LevelTrie;

/**
 * Empty level trie, used until the real one has been loaded in the background.
 */
final class NullTree implements LevelTrie {

    
    @Override
    public int getFirstChild(int node) {
        return -1;
    }

    @Override
    public int getWeight(int node) {
        return 0;
    }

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
    public int getLink(int node) {
        return -1;
    }

    /**
     * Copy, move and delete leave the given store untouched, so no key is written or removed.
     */
    @Override
    public void copyTo(ByteStore destination, String key) {
    }

    @Override
    public void moveTo(ByteStore destination, String key) {
    }

    @Override
    public void delete(ByteStore destination, String key) {
    }

    @Override
    public void clear() {

    }

    @Override
    public int getLevelStart(int level) {
        return -1;
    }

    @Override
    public void setLink(int node, int target) {

    }

    @Override
    public void setFirstChild(int node, int target) {

    }

    @Override
    public void setNextSibling(int node, int target) {

    }

    @Override
    public void setSymbol(int node, int target) {

    }

    /**
     * Matches getNodeCount, so both counts agree at zero.
     */
    @Override
    public int getNodeCount2() {
        return 0;
    }

    @Override
    public void close() {
    }
}
