/*
 * Language-model predictor for swipe input. Before each prediction, it fills a context cache from
 * the request's chronicle and the language model that LanguageManager currently holds, then defers
 * to LmPredictor. LmPredictor calls back filterPredictions, which asks a CandidateSelector for
 * candidates against that same current model. It wraps each candidate as a RankedWord with its
 * score and trims the list to the frame's length. shutdown releases the query filter and clears
 * the cache.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.confidence.BaseScorer;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.confidence.DefaultConfidenceCalculator;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.WordRequest;
import com.solrefen.prediction2.ContextCache;
import com.solrefen.prediction2.LmPredictor;
import com.solrefen.decode.model.SwipeWordCandidate;

import java.util.LinkedList;
import java.util.List;

public final class SwipePredictor extends LmPredictor {
    private CandidateSelector selector;
    private ContextCache userModel;

    public SwipePredictor(ClientLogger clientLogger) {
        super(clientLogger);
        this.predictorType = PredictorType.PREDICTOR_SWIPE;
        if (clientLogger == null) {
            this.logger = new NullLogger();
        }
        // The selector is built with the model present at construction, but each query passes the
        // current model, which rebinds the selector.
        this.selector = new CandidateSelector(LanguageManager.getInstance().getLanguageModel(), new BaseScorer(clientLogger), clientLogger);
        this.confidenceSorter = new DefaultConfidenceCalculator(clientLogger);
        this.userModel = new ContextCache(clientLogger);
    }

    @Override
    public final Prediction predictInternal(WordRequest wordRequest, boolean canUseAutocorrect, long startTime) {
        // The cache is filled before super.predictInternal, which is where filterPredictions gets
        // called.
        this.userModel.fillContext(wordRequest.getChronicle(), LanguageManager.getInstance().getLanguageModel());
        return super.predictInternal(wordRequest, canUseAutocorrect, startTime);
    }

    @Override
    protected final boolean isEmptyPassage(WordRequest wordRequest) {
        return false;
    }

    @Override
    protected final List filterPredictions(WordSequence wordSequence, PredictionOptions predictionFrame) {
        List unSortedWordList = this.selector.query(predictionFrame, LanguageManager.getInstance().getLanguageModel());
        ConfidenceCalculator confidenceCalculator = this.confidenceSorter;
        List linkedList = new LinkedList();
        for (SwipeWordCandidate candidate : (List<SwipeWordCandidate>) unSortedWordList) {
            // The selector's order is kept; each word keeps its candidate score as its rank value.
            linkedList.add(new RankedWord(new Word(candidate.getWord()), candidate.getScore()));
        }
        if (this.logger.isLoggable()) {
            this.logger.verbose("PREDICTOR-SWIPE PredictionList (fitness 0-12000): " + linkedList);
        }
        // Trims the tail to the frame's length; for example, 6 words with length 4 keep the first
        // 4.
        int length = predictionFrame.getLength();
        if (linkedList.size() > length) {
            linkedList.subList(length, linkedList.size()).clear();
        }
        if (this.logger.isLoggable()) {
            this.logger.verbose("PREDICTOR-SWIPE PredictionList: " + linkedList);
        }
        return linkedList;
    }

    @Override
    public final void shutdown() {
        super.shutdown();
        if (this.wordQueryFilter != null) {
            this.wordQueryFilter.release();
        }
        this.wordQueryFilter = null;
        if (this.userModel != null) {
            this.userModel.clear();
        }
        this.userModel = null;
    }
}
