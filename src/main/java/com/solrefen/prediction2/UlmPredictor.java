package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.language.model.LanguageModelHolder;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.FrequentWord;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.WordRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Predictor that completes the current input from a language model source,
 * by default the user language model.
 */
public class UlmPredictor extends BasePredictor {

    protected static PredictorType predictorModel = PredictorType.PREDICTOR_ULM;

    protected LanguageModelHolder dictionarySource;

    protected boolean enabled;

    /**
     * The default source is the user language model singleton.
     */
    public UlmPredictor(ClientLogger logger, boolean enabled) {
        this(logger, enabled, UserLanguageManager.getInstance());
    }

    private UlmPredictor(ClientLogger logger,
                       boolean enabled,
                       LanguageModelHolder dictionarySource) {
        super(logger, (byte) 0);
        this.dictionarySource = dictionarySource;
        this.enabled = enabled;
        this.wordQueryFilter = new WordQueryFilter(logger,
                                                   dictionarySource);
        this.confidenceSorter = new ConfidenceCalculator(logger);
    }

    /**
     * Predict words and confidence for each word request.
     * Will always return zero confidence and empty words if blank input
     * 
     * @param request the words and chronicle
     * @param complete unused
     * @param timestamp unused
     * @return the ScoredPrediction for the request
     */
    @Override
    public Prediction predictInternal(WordRequest request,
                                         boolean complete, long timestamp) {
        ScoredPrediction modelResult = null;

        // Blank input never queries the model: it returns confidence 0, empty context strings and
        // no suggestions.
        if (request.isBlankInput()) {
            if (logger.isLoggable()) {
                logger.verbose("PREDICTOR-ULM SENDING: none");
            }
            List<PsychicSuggestion> suggestions = new LinkedList<PsychicSuggestion>();
            return new ScoredPrediction(0, "", "", suggestions, 0L);
        }

        PredictionOptions frame = createInput(request.getChronicle(), 
                request.getText(), 
                dictionarySource.getModel(), 
                request.getMaxSuggestions());
        List<PsychicSuggestion> suggestions = suggestionsFor(frame);

        if (logger.isLoggable()) {
            logger.verbose("PREDICTOR-ULM SENDING: " + suggestions);
        }
        // The overall confidence is always 0. Each suggestion carries its own score from
        // bucketToConfidenceScore instead.
        modelResult = new ScoredPrediction(0, request.getChronicle()
                .getHintStart(), request.getChronicle().getHintEnd(),
                suggestions, 0L);
        return modelResult;
    }

    /**
     * Gets a list of {@link PsychicSuggestion} for a given
     * {@link PredictionOptions}
     * 
     * @param frame the frame to complete
     * @return a list of suggestions for the prediction; 
     *         empty if none, otherwise constructed
     *         from database results
     * @throws IllegalStateException if query returns null
     */
    private List<PsychicSuggestion> suggestionsFor(PredictionOptions frame) {
        // This flag makes WordQueryFilter take its completion branch.
        frame.enableAutoCompletion();
        List<FrequentWord> suggestionList = wordQueryFilter.query(frame);
        
        if (suggestionList == null) {
            throw new IllegalStateException(
                    "PREDICTOR-ULM: null returned from wordQueryFilter");
        }

        // Email prefixes are removed before suggestions are built, so they never reach the result.
        dropPrefixedEmails(suggestionList);

        List<PsychicSuggestion> suggestions = new ArrayList<PsychicSuggestion>(
                suggestionList.size());
        for (FrequentWord w : suggestionList) {
            if (!suggestions.contains(w)) {
                suggestions.add(new PsychicSuggestion(w.getText(), 
                                ConfidenceCalculator.
                                    bucketToConfidenceScore(w.getSourceTable(), 
                                                            w.getFrequency()),
                                predictorModel));
            }
        }
        return suggestions;
    }

    /**
     * Removes words that are prefixes of an e-mail address in the same list.
     */
    private static void dropPrefixedEmails(List<FrequentWord> suggestionList) {
        Set<String> possibleDoublePrefixedEmails = new HashSet<String>();
        for (FrequentWord w : suggestionList) {
            String image = w.getText();
            int at = image.indexOf((byte) '@');
            if (at != -1) {
                int dot = image.indexOf((byte) '.');
                if (dot != -1 && dot > at) {
                    possibleDoublePrefixedEmails.add(image);
                }
            }
        }

        if (!possibleDoublePrefixedEmails.isEmpty()) {
            List<FrequentWord> newList = new LinkedList<FrequentWord>();
            newList.addAll(suggestionList);

            for (String email : possibleDoublePrefixedEmails) {
                for (FrequentWord w : suggestionList) {
                    // Entries whose text equals the address are kept, including repeated ones.
                    if (!email.equals(w.getText())) {
                        if (email.startsWith(w.getText())) {
                            newList.remove(w);
                        }
                    }
                }
            }

            // The list is rewritten in place, so the caller's list reflects the result and must
            // support clear and addAll.
            suggestionList.clear();
            suggestionList.addAll(newList);
        }
    }

    /**
     * Denote the predictor mode for the model.
     * 
     * @return True if this is a predictor. Otherwise, it's a corrector in which
     *         case this returns false.
     */
    public final boolean isPredictorMode() {
        return false;
    }

    /**
     * Releases the dictionary source and the logger.
     */
    @Override
    public final void shutdown() {
        // The field is nulled after reset, so a second shutdown skips reset.
        if (dictionarySource != null) {
            dictionarySource.reset();
        }
        dictionarySource = null;
        logger = null;
        super.shutdown();
    }
}
