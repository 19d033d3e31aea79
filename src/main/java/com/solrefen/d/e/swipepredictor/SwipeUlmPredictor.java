/*
 * User-language-model predictor for swipe input. It answers blank input with an empty
 * ScoredPrediction. Otherwise it builds prediction options from the request's chronicle, the
 * dictionary source's model and the maximum suggestion count, and queries a TrieSwipePredictor.
 * Each candidate is wrapped as a PsychicSuggestion with its score. The selector is built against
 * the holder's model and is rebound to dictionarySource's model on every query.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.confidence.AlternativeScorer;
import com.solrefen.confidence.DefaultConfidenceCalculator;
import com.solrefen.language.model.LanguageModelHolder;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.WordRequest;
import com.solrefen.prediction2.UlmPredictor;
import com.solrefen.decode.model.SwipeWordCandidate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class SwipeUlmPredictor extends UlmPredictor {
    private CandidateSelector selector;

    public SwipeUlmPredictor(ClientLogger clientLogger) {
        // The public constructor uses the UserLanguageManager singleton as the model holder.
        this(clientLogger, UserLanguageManager.getInstance());
    }

    private SwipeUlmPredictor(ClientLogger clientLogger, LanguageModelHolder languageModelHolder) {
        super(clientLogger, false);
        // Uses TrieSwipePredictor, which decodes with a SimpleDecoder and here scores with an
        // AlternativeScorer.
        this.selector = new TrieSwipePredictor(languageModelHolder.getModel(), new AlternativeScorer(clientLogger), clientLogger);
        this.confidenceSorter = new DefaultConfidenceCalculator(clientLogger);
    }

    @Override
    public final Prediction predictInternal(WordRequest wordRequest, boolean canUseAutocorrect, long startTime) {
        // Blank input skips the selector entirely and returns a prediction with empty hints and no
        // suggestions.
        if (wordRequest.isBlankInput()) {
            if (this.logger.isLoggable()) {
                this.logger.verbose("PREDICTOR-SWIPE-ULM SENDING: none");
            }
            LinkedList emptyList = new LinkedList();
            Long.valueOf(startTime);
            return new ScoredPrediction(0, "", "", emptyList, Long.valueOf(0L));
        }
        List suggestionsFor = suggestionsFor(createInput(wordRequest.getChronicle(), null, this.dictionarySource.getModel(), wordRequest.getMaxSuggestions()));
        if (this.logger.isLoggable()) {
            this.logger.verbose("PREDICTOR-SWIPE-ULM SENDING: " + suggestionsFor);
        }
        // The chronicle's hint start and hint end become the prediction's surrounding text.
        String wordBefore = wordRequest.getChronicle().getHintStart();
        String wordAfter = wordRequest.getChronicle().getHintEnd();
        Long.valueOf(startTime);
        return new ScoredPrediction(0, wordBefore, wordAfter, suggestionsFor, Long.valueOf(0L));
    }

    /**
     * Keeps the selector's order. A null list from the selector raises IllegalStateException,
     * while an empty list gives an empty result.
     */
    private List suggestionsFor(PredictionOptions predictionFrame) {
        List<SwipeWordCandidate> query = this.selector.query(predictionFrame, this.dictionarySource.getModel());
        if (query != null) {
            List arrayList = new ArrayList(query.size());
            for (SwipeWordCandidate swipeWordCandidate : query) {
                arrayList.add(new PsychicSuggestion(swipeWordCandidate.getWord(), swipeWordCandidate.getScore(), predictorModel));
            }
            if (this.logger.isLoggable()) {
                StringBuilder stringBuilder = new StringBuilder();
                if (arrayList.size() == 0) {
                    stringBuilder.append("-none-");
                } else {
                    for (ScoredWord scoredWord : (List<ScoredWord>) arrayList) {
                        stringBuilder.append(scoredWord).append(",");
                    }
                }
                this.logger.verbose("PREDICTOR-ULM-SWIPE scoredWords: " + stringBuilder);
            }
            return arrayList;
        }
        throw new IllegalStateException("PREDICTOR-SWIPE-ULM: null returned from swipeWordQueryFilter");
    }
}
