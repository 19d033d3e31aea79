/*
 * Answers word queries over a wrapped DictionaryBlock, to which all node accessors forward.
 * Lookups start at node 0 and descend one character at a time by binary search over each node's
 * contiguous, character-sorted child range; reverse lookups climb getWordIndex links back toward
 * node 0 and cache the resulting strings in an LruCache2.
 */
package com.solrefen.trie2;

import com.solrefen.trie.packed.DictionaryBlock;

public class WordTrie implements TrieLookup {

    private final DictionaryBlock trie;
    private final LruCache2 cache;

    public WordTrie(final DictionaryBlock DictionaryBlock) {
        if (DictionaryBlock == null) {
            throw new IllegalArgumentException("rawLetterTrie cannot be null");
        }
        this.trie = DictionaryBlock;
        this.cache = new LruCache2();
    }

    @Override
    public final int findWord(final String word) {
        final int nodeIndex = locate(word);
        // A path that exists but ends on a node without the word-end flag, such as a prefix of a
        // stored word, also yields -1.
        return ((nodeIndex == -1) || !isWordEnd(nodeIndex)) ? -1 : nodeIndex;
    }

    @Override
    public final int nextWordIndex(String word) {
        int nodeIndex = findWord(word);
        return (nodeIndex != -1) ? getNextSibling2(nodeIndex) : -1;
    }

    @Override
    public final int locate(final String word) {
        // An empty string returns node 0 without any search.
        return walk(word.toCharArray(), 0, 0);
    }

    @Override
    public final String getWord(int wordEndIndex) {
        String word = null;
        if ((word = cache.get(wordEndIndex)) == null) {
            // Nodes without the word-end flag return null and are not cached.
            if (!isWordEnd(wordEndIndex)) {
                word = null;
            } else {
                word = cache.put(wordEndIndex, buildWord(wordEndIndex));
            }
        }
        return word;
    }

    @Override
    public final String buildWord(int nodeIndex) {
        final StringBuilder out = new StringBuilder(10);
        collectPrefix(nodeIndex, out);
        return out.toString();
    }

    /**
     * Returns the index of the child with given the given character.
     */
    @Override
    public int findChild(int nodeIndex, char c) {
        final int key = getFirstChild(nodeIndex);
        final int result = searchChar(c, key, key + getChildCount(nodeIndex) - 1);
        return result;
    }

    /**
     * Walks up the parent links (at most 29 letters) and collects the letters
     * in reading order.
     */
    private void collectPrefix(int nodeIndex, final StringBuilder collector) {
        int i = 0;
        // Letters are appended from the node upwards, so the path c-a-t gives "tac" before the
        // reverse turns it into "cat"; the walk stops on reaching node 0 or any index below it.
        while (nodeIndex > 0 && ++i < 30) {
            collector.append(charAt(nodeIndex));
            nodeIndex = getWordIndex(nodeIndex);
        }
        collector.reverse();
    }

    protected int walk(final char[] word, int pos, int nodeIndex) {
        while (pos < word.length) {
            final char c = word[pos];
            // BREAK OUT WITH A -1 RESULT
            final int key = getFirstChild(nodeIndex);
            // Children of a node occupy indexes firstChild through firstChild + childCount - 1 and
            // must be sorted by character; with no children the range is empty and the search
            // returns -1.
            nodeIndex = searchChar(c, key, key + getChildCount(nodeIndex) - 1);
            if (nodeIndex == -1) {
                return -1;
            }
            pos++;
        }
        return nodeIndex;
    }

    private int searchChar(char letter, int start, int end) {
        while (start <= end) {
            // For start 10 and end 14 the first probe is 12; if that node's character is smaller
            // than the letter, the range narrows to 13..14.
            int ptr = (end + start) / 2;
            if (charAt(ptr) == letter) {
                return ptr;
            } else if (charAt(ptr) < letter) {
                start = ptr + 1;
            } else {
                end = ptr - 1;
            }
        }
        return -1;
    }

    @Override
    public final int size() {
        return trie.size();
    }

    @Override
    public final char charAt(final int i) {
        return trie.charAt(i);
    }

    @Override
    public final int getFirstChild(final int i) {
        return trie.getFirstChild(i);
    }

    @Override
    public final int getChildCount(final int i) {
        return trie.getChildCount(i);
    }

    @Override
    public final int getWordIndex(final int i) {
        return trie.getWordIndex(i);
    }

    @Override
    public final int getNextSibling2(final int i) {
        return trie.getNextSibling2(i);
    }

    @Override
    public final boolean isWordEnd(final int i) {
        return trie.isWordEnd(i);
    }

}
