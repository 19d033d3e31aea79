/*
 * Turns a word request into corrections drawn from the user language model, keeping a candidate
 * only when the main language model lacks it or holds it with a frequency under 5000.
 * predictInternal builds a plain input frame and passes it first to collectCorrections, which runs
 * an auto-correction query through the word query filter, screens each result against the main
 * model and lets the typo corrector choose the final candidates. The same frame then goes to
 * confidenceOf, which runs a hint confidence query and scores the strongest hint using the same
 * screening.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.correction.TypoCorrector;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.FrequentWord;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.WordRequest;
import com.solrefen.trie.BaseTrieModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Corrector that builds suggestions from the user language model, keeping
 * only words that are missing or weak in the local language model.
 */
public final class UlmCorrector extends BasePredictor {

    /**
     * Every suggestion this corrector emits is tagged with this type.
     */
    private static PredictorType correctorModel = PredictorType.CORRECTOR_ULM;

    /**
     * A word found in the main language model with a frequency at or above this value counts as
     * well known and is dropped; below it the word is weak and kept. Frequency 4999 keeps a
     * candidate, while 5000 drops it.
     */
    private static int frequencyThreshold = 5000;

    /**
     * Creates the corrector on top of the user language model.
     * @param logger the logger to print results to; a {@link NullLogger}
     *  is used as this corrector's logger if null
     */
    public UlmCorrector(ClientLogger logger) {
        super(logger, (byte) 0);
        if (logger == null) {
            this.logger = new NullLogger();
        }
        // The filter is bound to the user language model, so its queries run on that model, while
        // the screening below looks words up in the main model from LanguageManager.
        this.wordQueryFilter = new WordQueryFilter(logger,
                                    UserLanguageManager.getInstance());
        this.fitnessModel = new TypoCorrector(logger, false);
        this.confidenceSorter = new ConfidenceCalculator(logger);
    }

    /**
     * Predict words and confidence for each word request.
     * If the request is blank input, returns empty predictions 
     * 
     * @param request the words and chronicle
     * @param complete unused
     * @param timestamp unused
     * @return the ScoredPrediction for the request
     */
    @Override
    protected final Prediction predictInternal(WordRequest request,
                                         boolean complete, long timestamp) {
        List<PsychicSuggestion> suggestions = new LinkedList<PsychicSuggestion>();
        ScoredPrediction modelResult;
        if (!request.isBlankInput()) {
            // The frame carries the chronicle, text, user model and the request's suggestion cap;
            // both helpers below read it and switch its query mode.
            PredictionOptions frame =
                createPlainInput(request.getChronicle(), request.getText(),
                    UserLanguageManager.getInstance().getModel(),
                    request.getMaxSuggestions());
            
            // Each rank is the frequencyScore given in collectCorrections, as kept by the typo
            // corrector, and becomes the suggestion's score unchanged.
            List<RankedWord> modelCorrections = collectCorrections(frame);
            int modelConfidence = confidenceOf(frame);
            
            for (RankedWord w : modelCorrections) {
                suggestions.add(new PsychicSuggestion(w.getWord(), w.getRank(), 
                                                      correctorModel));
            }
            if (logger.isLoggable()) {
                if (suggestions.isEmpty()) {
                    logger.verbose("CORRECTOR-ULM SENDING: none");
                } else {
                    logger.verbose("CORRECTOR-ULM SENDING: " + suggestions.get(0));
                }
            }
            // The hint bounds come from the chronicle, and the confidence comes from the hint
            // query rather than from the corrections.
            modelResult = new ScoredPrediction(modelConfidence, request
                    .getChronicle().getHintStart(), request.getChronicle()
                    .getHintEnd(), suggestions, 0L);
            
        } else {
            // Blank input yields zero confidence, empty hint bounds and no suggestions, without
            // querying any model.
            modelResult = new ScoredPrediction(0, "", "", suggestions, 0L);
        }
        return modelResult;
    }
    
    /**
     * Returns 0 unless the hint has at least two characters, the hint query returns something, the
     * first result is not blacklisted, and the chosen hint is missing or weak in the main model;
     * only then is the score frequencyScore of that hint. A one-letter hint such as "a" therefore
     * always scores 0.
     */
    private int confidenceOf(PredictionOptions frame) {
        int modelConfidence = 0;
        if (frame.getHint() != null && frame.getHint().getText().length() > 1) {
            boolean found;
            
            // The hint confidence flag makes the filter take its computeSuggestions branch and
            // lets query accept the hint when it is the first result.
            frame.enableHintConfidence();
            List<FrequentWord> hintList = wordQueryFilter.query(frame);
            if (!hintList.isEmpty()) {
                FrequentWord strongestHint = hintList.get(0);
                
                // The blacklist is tested only on the first result, before the table-based pick
                // below may switch to a different entry.
                if (PredictorSettings.isBlacklisted2(strongestHint.getText())) {
                    if (logger.isLoggable()) {
                        logger.verbose("CORRECTOR-ULM hint: " + frame.getHint() + 
                                       " is blackListed, confidence=0");
                    }
                    return modelConfidence;
                }
                
                // The loop starts at the second entry with the first entry's table as the maximum.
                // With tables [1, 0, 2] the third entry is chosen; the first entry stays only if no
                // later entry has a higher table.
                int maxTable = strongestHint.getSourceTable();
                
                for (int i = 1; i < hintList.size(); i++) {
                    if (hintList.get(i).getSourceTable() > maxTable) {
                        strongestHint = hintList.get(i);
                        maxTable = hintList.get(i).getSourceTable();
                    }
                }
                
                final BaseTrieModel model = LanguageManager.getInstance().getLanguageModel();
                // findIndex returns -1 for a word absent from the main model; otherwise the letter
                // trie index is mapped to a word id for the frequency lookup.
                int wordIndex = model.getLetterTrie().findIndex(strongestHint.getText());
                if (wordIndex != -1) {                                                       
                    int wordId = model.getLetterTrie().getWordIndex(wordIndex);
                    found = model.getWordTrie().getFrequency(wordId) < frequencyThreshold;
                } else {
                    found = false;
                }
    
                // An absent word or a weak one earns a score; a word at or above the threshold
                // leaves confidence at 0.
                if( (wordIndex == -1 || found) ) {
                    modelConfidence = ConfidenceCalculator.frequencyScore(strongestHint);
                } 
            }
            if (logger.isLoggable()) {
                logger.verbose("CORRECTOR-ULM hint: " + frame.getHint() + 
                               ", confidence=" + modelConfidence);
            }            
        }
        return modelConfidence;
    }

    /**
     * Returns an empty list when the hint is null or empty. Otherwise it runs the auto-correction
     * query built from the frame's secondary correction list, keeps results that are missing or
     * weak in the main model, scores each with frequencyScore, and returns what the typo corrector
     * keeps from them given the frame's alternatives.
     */
    private List<RankedWord> collectCorrections(PredictionOptions frame) {
        List<RankedWord> modelCorrections = new LinkedList<RankedWord>();
        if (frame.getHint() != null && frame.getHint().getText().length() > 0) {
                frame.enableAutoCorrection();
                if (logger.isLoggable()) {
                    logger.verbose("CORRECTOR-ULM autoCorrectionList (distance 0-100): "
                            + frame.getSecondary());
                }
                List<FrequentWord> suggestionList = wordQueryFilter.query(frame);
                if (logger.isLoggable()) {
                    logger.verbose("CORRECTOR-ULM suggestionList: " + suggestionList);
                }
                // The check follows the verbose log, so a null result is logged as "null" before
                // the exception is thrown.
                if (suggestionList == null) {
                    throw new IllegalStateException("Null returned from wordQueryFilter");
                }

                List<RankedWord> confidentCorrectionList = new ArrayList<RankedWord>();
                for (FrequentWord w : suggestionList) {
                    final BaseTrieModel model = LanguageManager.getInstance().getLanguageModel();
                    boolean found = false;
                    int wordIndex = model.getLetterTrie().findIndex(w.getText());
                    if (wordIndex != -1) {
                        int wordId = model.getLetterTrie().getWordIndex(wordIndex);
                        found = model.getWordTrie().getFrequency(wordId) < frequencyThreshold;
                    }
                    if (logger.isLoggable()) {
                        logger.verbose("CORRECTOR-ULM word: " + w.getText()
                                + (wordIndex != -1 ? (found ? " is weak"
                                        : " found") : " not found")
                                + " in local DB");
                    }
                    // A word absent from the main model is kept, one present with frequency 120 is
                    // kept, and one present with frequency 8000 is dropped.
                    if (wordIndex == -1 || found) {
                        confidentCorrectionList
                                .add(new RankedWord(w, ConfidenceCalculator
                                        .frequencyScore(w)));
                    }
                }

                if (logger.isLoggable()) {
                    logger.verbose("CORRECTOR-ULM confidentCorrectionList: "
                            + confidentCorrectionList);
                }
                modelCorrections = fitnessModel.filterCandidates(
                        confidentCorrectionList, frame.getAlternatives());
                if (logger.isLoggable()) {
                    logger.verbose("CORRECTOR-ULM Correction: "
                            + modelCorrections);
                }
        }
        return modelCorrections;
    }

    /**
     * Denote the predictor mode for the model.
     * 
     * @return True if this is a predictor. Otherwise, it's a corrector in which
     *         case this returns false.
     */
    public final boolean isPredictorMode() {
        // Always false, because this class acts as a corrector.
        return false;
    }

}
