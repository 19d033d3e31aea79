/*
 * Combines two swipe predictors into one prediction. It first builds the request's chronicle, from
 * the input source when there is one and otherwise from the raw text. It then runs SwipePredictor
 * and SwipeUlmPredictor on the same request and merges their suggestions. A word that both return
 * keeps the higher of its two scores and appears once. The result is the SwipePredictor's
 * Prediction object with its suggestion list replaced by the merged list.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.prediction.WordRequest;
import com.solrefen.prediction2.LmPredictor;
import com.solrefen.tokenize.SuggestionContextBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class HybridPredictor extends LmPredictor {
    private SuggestionContextBuilder queryFilter;
    private SwipePredictor swipePredictor;
    private SwipeUlmPredictor ulmPredictor;

    public HybridPredictor(ClientLogger clientLogger, ClientConfig clientConfig, ExecutorService executorService) {
        super(clientLogger);
        this.queryFilter = new SuggestionContextBuilder(clientLogger, clientConfig);
        this.swipePredictor = new SwipePredictor(clientLogger);
        this.ulmPredictor = new SwipeUlmPredictor(clientLogger);
    }

    @Override
    public final Prediction predictInternal(WordRequest wordRequest, boolean canUseAutocorrect, long startTime) {
        // The chronicle must be set here, before either predictor runs, because both read
        // wordRequest.getChronicle() to build their context.
        wordRequest.setChronicle(wordRequest.getInputSource() != null ? this.queryFilter.buildContext(wordRequest.getWordInfo(), wordRequest.getInputSource()) : this.queryFilter.buildContextForText(wordRequest.getWordInfo(), wordRequest.getText()));
        List linkedList = new LinkedList();
        if (wordRequest != null) {
            WordSequence wordSequence = wordRequest.getChronicle().getContextWords();
            Iterator tailIterator = wordSequence.tailIterator(Math.min(wordSequence.size(), 3));
            while (tailIterator.hasNext()) {
                linkedList.add((Word) tailIterator.next());
            }
        }
        Prediction predictInternal = this.swipePredictor.predictInternal(wordRequest, canUseAutocorrect, startTime);
        Prediction predictInternal2 = this.ulmPredictor.predictInternal(wordRequest, canUseAutocorrect, startTime);
        // Must run before the merge: it raises scores in the first list in place and removes
        // shared words from the second list, so the merge sees each word once.
        takeHigherScores(predictInternal, predictInternal2);
        predictInternal.setSuggestions(mergeByScore(predictInternal.getSuggestions(), predictInternal2.getSuggestions()));
        if (this.logger.isLoggable()) {
            this.logger.verbose("SWIPE-PREDICTOR SENDING: " + predictInternal);
        }
        return predictInternal;
    }

    // Words suggested by both predictors keep the higher score and are dropped from the second prediction.
    private static void takeHigherScores(Prediction prediction, Prediction prediction2) {
        // Matches depend on ScoredWord equality through indexOf. Example: "the" scores 500 in the
        // first list and 700 in the second, so the first copy becomes 700 and the second copy is
        // removed.
        for (ScoredWord scoredWord : (List<ScoredWord>) prediction.getSuggestions()) {
            int indexOf = prediction2.getSuggestions().indexOf(scoredWord);
            if (indexOf != -1) {
                ScoredWord scoredWord2 = (ScoredWord) prediction2.getSuggestions().get(indexOf);
                if (scoredWord2.getScore().intValue() > scoredWord.getScore().intValue()) {
                    scoredWord.setScore(scoredWord2.getScore().intValue());
                }
                prediction2.getSuggestions().remove(indexOf);
            }
        }
    }

    // Merges two lists ordered by descending score into one.
    private static List mergeByScore(List list, List list2) {
        // On equal scores the first list's word is taken first. Example: [a 90, b 50] and [c 70]
        // merge to a, c, b. When either list is empty, the other is copied in order.
        List linkedList = new LinkedList();
        Iterator it = list.iterator();
        Iterator it2 = list2.iterator();
        ScoredWord scoredWord = it.hasNext() ? (ScoredWord) it.next() : null;
        ScoredWord scoredWord2 = it2.hasNext() ? (ScoredWord) it2.next() : null;
        while (scoredWord != null || scoredWord2 != null) {
            if (scoredWord != null && (scoredWord2 == null || scoredWord.getScore().intValue() >= scoredWord2.getScore().intValue())) {
                linkedList.add(scoredWord);
                scoredWord = it.hasNext() ? (ScoredWord) it.next() : null;
            } else if (scoredWord2 != null && (scoredWord == null || scoredWord2.getScore().intValue() >= scoredWord.getScore().intValue())) {
                linkedList.add(scoredWord2);
                scoredWord2 = it2.hasNext() ? (ScoredWord) it2.next() : null;
            }
        }
        return linkedList;
    }
}
