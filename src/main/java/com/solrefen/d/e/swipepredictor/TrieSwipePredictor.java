/*
 * CandidateSelector variant that decodes with a SimpleDecoder in place of the GestureDecoder; all
 * selection logic is inherited.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.api.ClientLogger;
import com.solrefen.confidence.BaseScorer;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.decode.SimpleDecoder;

public final class TrieSwipePredictor extends CandidateSelector {
    public TrieSwipePredictor(BaseTrieModel baseTrieModel, BaseScorer baseScorer, ClientLogger clientLogger) {
        super(baseTrieModel, baseScorer, clientLogger);
        // This runs after the parent constructor, so the GestureDecoder built there is replaced.
        this.trieSearcher = new SimpleDecoder(baseTrieModel, baseScorer);
    }
}
