package com.solrefen.a.loader;

import com.solrefen.trie.packed.DictionaryBlock;

/**
 * Empty letter model, used until the real one has been loaded in the background.
 */
final class NullLetterModel implements DictionaryBlock {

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
        // One node, so node 0 exists as a root with no character, children or link; -1 marks
        // absent nodes.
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
}
