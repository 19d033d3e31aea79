/*
 * Empty editable letter trie: every query reports a single node with no character, no children, no
 * parent, no sibling, no link and no word end, and every change or store transfer does nothing.
 */
package com.solrefen.a.loader;

import com.solrefen.a.storage.ByteStore;
import com.solrefen.trie.lookup.raw.RawLetterTrie;

/**
 * Empty letter trie, used until the real one has been loaded in the background.
 */
final class NullLookup implements RawLetterTrie {
    
    @Override
    public char getChar(int node) {
        return '\0';
    }

    @Override
    public int getFirstChild(int node) {
        return -1;
    }

    @Override
    public int getChildCount(int node) {
        return 0;
    }

    @Override
    public int getParent(int node) {
        return -1;
    }

    @Override
    public int getNodeCount() {
        return 1;
    }

    @Override
    public int getLink(int node) {
        return -1;
    }

    @Override
    public boolean isWordEnd(int node) {
        return false;
    }

    @Override
    public int getNextSibling(int node) {
        return -1;
    }    
    
    /**
     * Nothing is written to or removed from the destination store.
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

    /**
     * Adding a child never creates a node; -1 is returned and the trie stays at one node.
     */
    @Override
    public int addChild(char c, int parentOrSibling) {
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

}
