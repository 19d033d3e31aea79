/*
 * Builds an empty editable trie model from a letter lookup over a raw byte-array trie and a sorted
 * word trie stacked from the given number of levels. The first level is a root node, the last a
 * leaf node, and each level between them a mid node.
 */
package com.solrefen.language.model;

import com.solrefen.trie.EditableTrieModel;
import com.solrefen.trie.lookup.LetterTrieLookup;
import com.solrefen.trie.lookup.raw.ByteArrayRawTrie;
import com.solrefen.trie.sorted.SortedLetterTrie;
import com.solrefen.trie.sorted.level.LevelTrie;
import com.solrefen.trie.sorted.level.MultiLevelTrie;
import com.solrefen.trie.node.TinyLeafNode;
import com.solrefen.trie.node.TinyMidNode;
import com.solrefen.trie.node.TinyRootNode;

public final class LanguageModelFactory implements ModelFactory {
    @Override
    public final EditableTrieModel createModel( int levels ) {
        // raw storage for the letters
        final ByteArrayRawTrie rawTrieLetters = new ByteArrayRawTrie();
        // lookup over the letters only
        final LetterTrieLookup oLookupLetter=new LetterTrieLookup(rawTrieLetters);
        LevelTrie[] levelTries = new LevelTrie[levels];
        // Root gets the first value, every mid level the second, and the leaf the third. With
        // levels 3 the array is root, one mid, leaf; with 1 the leaf overwrites the root, and 0
        // throws ArrayIndexOutOfBoundsException.
        int levelSizes[] = { 15000, 20000, 30000 };
        levelTries[0] = new TinyRootNode(levelSizes[0]);
        for ( int i = 1; i < levels-1; i++ ) levelTries[i] = new TinyMidNode(levelSizes[1 ]);
        levelTries[ levels-1 ] = new TinyLeafNode(levelSizes[2]);
        SortedLetterTrie wordTrie12=new SortedLetterTrie(new MultiLevelTrie(levelTries));
        return new EditableTrieModel(oLookupLetter, wordTrie12);
    }
}
