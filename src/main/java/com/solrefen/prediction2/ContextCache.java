/*
 * Looks up, or computes and caches, the prefix-chain data for a chronicle's context words and
 * copies its three index lists onto the chronicle for later option building. The cache key is the
 * lowercased words, each followed by a space, and the LRU map holds up to 100 contexts. clear
 * closes the logger and drops the cache, and fillContext cannot be used after that.
 */
package com.solrefen.prediction2;

import com.solrefen.a.language.PredictionHint;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Word;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.prediction.Chronicle;
import com.solrefen.trie.BaseTrieModel;

import java.util.ArrayList;
import java.util.List;

public final class ContextCache {
    private PredictionHint currentContext;
    private StringBuilder keyBuilder;
    private LruCache2 contextCache;
    private ClientLogger logger;

    public ContextCache(ClientLogger logger) {
        this.logger = logger;
        this.keyBuilder = new StringBuilder();
        this.contextCache = new LruCache2(this);
    }

    /**
     * Synchronized because the key builder and current context are instance state reused across
     * calls; context "New York" gives the key "new york ".
     */
    public final synchronized void fillContext(Chronicle cr, BaseTrieModel lexiconData) {
        this.keyBuilder.setLength(0);
        for (Word word : (List<Word>) cr.getContextWords().getWords()) {
            this.keyBuilder.append(word.getImage().toLowerCase()).append(" ");
        }
        this.currentContext = (PredictionHint)this.contextCache.get(this.keyBuilder.toString());
        if (this.currentContext == null) {
            this.currentContext = new PredictionHint();
            // Only a cache miss pays for fillPrefixChains; the computed hint is then stored under
            // the same key for the next identical context.
            lexiconData.fillPrefixChains(this.currentContext, new ArrayList(cr.getContextWords().getWords()), SuggestionLimits.getInstance().getMinWordLength() - 1);
            this.contextCache.put(this.keyBuilder.toString(), this.currentContext);
        }
        cr.setCandidates(this.currentContext.contextWordIndexes);
        cr.setAlternates(this.currentContext.contextWordRootIndexes);
        cr.setSuggestions(this.currentContext.contextParentWordIndexes);
    }

    public final void clear() {
        if (this.logger != null) {
            this.logger.close();
        }
        this.logger = null;
        if (this.currentContext != null) {
            PredictionHint predictionHint = this.currentContext;
        }
        this.currentContext = null;
        if (this.contextCache != null) {
            this.contextCache.clear();
        }
        this.contextCache = null;
    }
}
