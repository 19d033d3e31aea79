/*
 * Sends one word request out to several predictors and merges their answers into one suggestion
 * list for the caller's listener. submit resets the per-request state and puts itself in place of
 * the request's listener. It submits to each predictor and records each returned id in pendingKeys
 * against its own request id. Answers and failures come back through the listener methods, which
 * ignore superseded requests and count down the pending totals. publish then moves filtered
 * candidates into suggestions in batches and notifies the listener. predict is a blocking path
 * that asks each predictor in turn.
 */
package com.solrefen.api.multiplexer;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.WordRequest;
import com.solrefen.prediction2.ContextCache;
import com.solrefen.tokenize.SuggestionContextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PredictionMultiplexer implements PredictionListener, Predictor {
    private PredictionListener listener;

    private ClientLogger logger;

    private List<Predictor> predictors;
    private boolean strictMode;
    /**
     * True until the current request's first publish, the only one that can be capped at
     * maxPerPublish.
     */
    private boolean firstPublish;

    private long contextId;
    private long currentRequestId;
    private String prefix;
    private String suffix;
    /**
     * Whether the listener has received anything for the current request; submit reads it for the
     * previous request before clearing it.
     */
    private boolean published;
    /**
     * Set to -1 per request and raised to the highest ScoredPrediction score seen before the first
     * publish.
     */
    private int confidence;
    private final int maxSuggestions;
    private final int maxPerPublish;
    /**
     * Answers still awaited for the current request: primary means not optional per
     * PredictorStats, secondary means optional, and local counts the primaries that are not a
     * ServerPredictor.
     */
    private int pendingPrimary;
    private int pendingSecondary;
    private boolean optionalEnabled = true;
    /**
     * Accepted answers not yet handed out; publish drains it from the front into suggestions.
     */
    private final List<ScoredWord> candidates;

    /**
     * Everything published for the current request; new answers whose text matches one of these,
     * ignoring case, are dropped.
     */
    private final List<ScoredWord> suggestions;
    private int pendingLocal;
    private PredictorStats predictorStats;

    /**
     * Maps each outstanding predictor answer to the multiplexer request id it belongs to;
     * requestsById keeps a request until its last key is gone.
     */
    private final Map<PredictionKey, Long> pendingKeys;
    private final Map<Long, WordRequest> requestsById;
    private SuggestionContextBuilder passageFilter;

    private final ContextCache usageTracker;

    public PredictionMultiplexer(List<Predictor> predictors,
                                 ClientLogger logger,
                                 ClientConfig config) {
        this.logger = logger;
        if (predictors == null || predictors.isEmpty()) {
            throw new IllegalArgumentException("predictors cannot be null or empty");
        }
        // A first publish made while primaries are pending sends at most 3 suggestions, and a
        // request never goes past 10.
        this.maxPerPublish = 3;
        maxSuggestions = 10;
        strictMode = false;
        predictorStats = new PredictorStats(logger);
        passageFilter = new SuggestionContextBuilder(logger, config);
        usageTracker = new ContextCache(logger);
        // A set smaller than the list means some predictor appears twice by equals, e.g. [a, b, a]
        // gives 2 against 3, and the list is rejected.
        final Set<Predictor> uniquePredictors = new HashSet<>(predictors);
        if (uniquePredictors.size() != predictors.size()) {
            throw new IllegalArgumentException("Predictor list cannot be null and must contain at least 2 predictors");
        }
        // The caller's list object itself is kept, and shutdown clears it.
        this.predictors = predictors;

        pendingKeys = new HashMap<>();
        requestsById = new HashMap<>();
        candidates = new ArrayList<>(10);
        suggestions = new ArrayList<>(10);
    }

    @Override
    public synchronized long submit(WordRequest word) {
        // Ids start at 1, and each call supersedes the previous request, so late answers to it are
        // ignored in onPrediction.
        final long requestId = ++currentRequestId;
        firstPublish = true;

        // All per-request state is reset before any predictor is called, since answers are counted
        // against these values.
        pendingSecondary = pendingLocal = pendingPrimary = 0;
        candidates.clear();
        suggestions.clear();
        prefix = suffix = "";
        contextId = 0;
        confidence = -1;
        // The caller's listener is kept for publishing, and the multiplexer becomes the request's
        // listener in its place.
        listener = word.getLexicon();
        word.setLexicon(this);
        final TextTriple localhost = word.getWordInfo(); // context
        // Builds the request's context from its word info and text; onPrediction later reads the
        // last words of it.
        word.setChronicle(passageFilter.buildContextForText(localhost, word.getText()));
        requestsById.put(requestId, word);

        usageTracker.fillContext(word.getChronicle(), LanguageManager.getInstance().getLanguageModel());

        // A capitalized word switches on strict mode, which also makes publishing wait for local
        // predictors.
        strictMode = word.isCapitalized();

        for (Predictor predictor : predictors) {
            // A skipped optional predictor adds no pending count, so nothing waits for it.
            if (!optionalEnabled && predictor.isOptional()) {
                continue;
            }
            final long prediction = predictor.submit(word);
            // Pairs the predictor with its own id; a repeated id from the same predictor gives an
            // equal key and replaces the earlier entry.
            pendingKeys.put(new PredictionKey(this, predictor, prediction), requestId);
            final PredictorStats stats = predictorStats;
            // The split uses PredictorStats.isOptional, not the predictor's own isOptional checked
            // above.
            if (PredictorStats.isOptional(predictor)) {
                ++pendingSecondary;
            } else {
                ++pendingPrimary;
                final PredictorStats stats1 = predictorStats;
                if (!(predictor instanceof ServerPredictor)) {
                    ++pendingLocal;
                }
            }
        }

        // If the previous request never published, the listener now in place is told that id was
        // discarded; on the very first call published is still false, so id 0 is reported.
        if (listener != null && !published) {
            try {
                listener.onDiscardedPrediction(this, requestId - 1, null);
            } catch (Throwable e) {
                logger.info("Unhandled exception in onDiscardedPrediction callback", e);
            }
        }
        // Cleared only after the check above, which needs the previous request's value.
        published = false;
        return requestId;
    }

    @Override
    public synchronized void onPrediction(Predictor predictor, long requestId, Prediction prediction) {
        if (logger.isLoggable()) {
            // Position of this answer for the log, e.g. with 3 predictors, 3 pending gives 1/3 and
            // 1 pending gives 3/3.
            final int currentPredictor = predictors.size() - (pendingPrimary + pendingSecondary - 1);
            final int totalPredictors = predictors.size();
            if (currentPredictor <= totalPredictors) {
                logger.verbose("MUX onPrediction: (" + currentPredictor + '/' + totalPredictors + ") " + predictor.getClass().getSimpleName().toUpperCase() + " id:" + requestId + ' ' + prediction);
            }
        }
        // The key is removed even for a superseded request, so stale answers still clear their
        // bookkeeping.
        final Long key = pendingKeys.remove(new PredictionKey(this, predictor, requestId));
        final List<Word> previousWords = new LinkedList<>();
        if (key != null) {
            final WordRequest currentWord = requestsById.get(key);
            // The request record stays while another predictor still owes it an answer.
            if (!pendingKeys.containsValue(key)) {
                requestsById.remove(key);
            }
            if (currentWord != null) {
                final WordSequence context = currentWord.getChronicle().getContextWords();
                final int contextSize = context.size();
                // At most the last 3 context words go with the published result, e.g. 5 context
                // words give the final 3, and 2 give both.
                final int wordsInContext = Math.min(contextSize, 3);
                for (Iterator<Word> iter = context.tailIterator(wordsInContext); iter.hasNext(); ) {
                    final Word w = iter.next();
                    previousWords.add(w);
                }
            }
        }
        if (logger.isLoggable()) {
            logger.verbose("MUX primaryPredictionId= " + key + " currentPredictionId= " + currentRequestId);
        }
        // Only answers to the current request change the counters; key unboxes for the comparison,
        // and null means an unknown or already removed key.
        if (key != null && key == currentRequestId) {
            final PredictorStats stats1 = predictorStats;
            if (PredictorStats.isOptional(predictor)) {
                --pendingSecondary;
            } else {
                --pendingPrimary;
                final PredictorStats stats2 = predictorStats;
                if (!(predictor instanceof ServerPredictor)) {
                    --pendingLocal;
                }
            }

            if (prediction != null && prediction.getSuggestions() != null) {
                boolean newWords = false;

                // Text already published, ignoring case, and blacklisted text are dropped; repeats
                // within candidates are left for publish to skip.
                for (ScoredWord suggestion : prediction.getSuggestions()) {
                    if (containsText(suggestions, suggestion) || PredictorSettings.isBlacklisted2(suggestion.getImage())) {
                        continue;
                    }
                    final ScoredWord candidate = suggestion;
                    candidates.add(candidate);
                    newWords = true;
                }

                if (newWords) {
                    final PredictorStats stats3 = predictorStats;
                    // Hints come only from non-server predictors whose answer added a word, and a
                    // later non-empty hint replaces an earlier one.
                    if (!(predictor instanceof ServerPredictor)) {
                        if (prediction.getHintStart().length() > 0) {
                            prefix = prediction.getHintStart();
                        }
                        if (prediction.getHintEnd().length() > 0) {
                            suffix = prediction.getHintEnd();
                        }
                    }
                }

                // Confidence is raised only until the first publish, then stays fixed for later
                // batches.
                if (!published) {
                    final Prediction result = (Prediction) prediction;
                    if (result instanceof ScoredPrediction) {
                        final int resultConfidence = ((ScoredPrediction) result).getScore();
                        if (resultConfidence > confidence) {
                            confidence = resultConfidence;
                        }
                    }
                }
            }
            // Runs even for a null prediction, since a counter has just changed.
            publishWhenAnswered(previousWords);
        }
    }

    private void publishWhenAnswered(List<Word> previousWords) {
        // Publishing waits for every optional predictor, and in strict mode also for every local
        // primary; server primaries never hold it back. Once maxSuggestions are out, nothing more
        // is published.
        if (strictMode) {
            if (pendingSecondary <= 0 && pendingLocal <= 0 && suggestions.size() < maxSuggestions) {
                publish(previousWords);
            }
        } else if (pendingSecondary <= 0 && suggestions.size() < maxSuggestions) {
            publish(previousWords);
        }
    }

    @Override
    public synchronized void onPredictionException(Predictor predictor, long requestId, Exception ex) {
        if (logger.isLoggable()) {
            final int currentPredictor = predictors.size() - (pendingPrimary + pendingSecondary - 1);
            final int totalPredictors = predictors.size();
            if (currentPredictor <= totalPredictors) {
                logger.verbose("MUX onPredictionException: (" + currentPredictor + '/' + totalPredictors + ") " + predictor.getClass().getSimpleName().toUpperCase() + " id:" + requestId + ' ' + ex.getMessage());
            }
        }
        final Long key = pendingKeys.remove(new PredictionKey(this, predictor, requestId));
        if (key != null && !pendingKeys.containsValue(key)) {
            requestsById.remove(key);
        }
        // Failures update the counters and publish when the waiting condition is then met, since
        // no later answer may arrive.
        if (key != null && key == currentRequestId) {
            final PredictorStats stats1 = predictorStats;
            if (PredictorStats.isOptional(predictor)) {
                --pendingSecondary;
            } else {
                --pendingPrimary;
                final PredictorStats stats2 = predictorStats;
                if (!(predictor instanceof ServerPredictor)) {
                    --pendingLocal;
                }
            }
            // A failed answer brings no context words.
            publishWhenAnswered(new LinkedList<Word>());
        }
    }

    private synchronized void publish(List<Word> previousWords) {
        if (logger.isLoggable()) logger.verbose("MUX publishing");
        ScoredWord base = null;
        // A suffix made of a single zero-width space counts as empty.
        if (suffix.length() == 1 && suffix.charAt(0) == '\u200b') {
            suffix = "";
        }
        final StringBuilder sb = new StringBuilder().append(prefix).append(suffix);
        if (sb.length() > 0) {
            // base joins prefix and suffix, e.g. "hel" and "lo" give "hello" at the current
            // confidence; with both empty there is no base.
            base = new ScoredWord(sb.toString(), this.confidence);
        }
        // The filter sees only pending candidates, never the suggestions already sent.
        predictorStats.filter(candidates, base, strictMode);

        final int targetSuggestionCount;
        if (firstPublish) {
            firstPublish = false;
            targetSuggestionCount = pendingPrimary > 0 ? maxPerPublish : maxSuggestions;   // limit the first publish while primary predictors are still pending
            // A locked PsychicSuggestion at the head of the first batch sets the reported
            // confidence to 0.
            if (!candidates.isEmpty() && candidates.get(0) instanceof PsychicSuggestion && ((PsychicSuggestion) candidates.get(0)).isLocked()) {
                this.confidence = 0;
            }
        } else {
            targetSuggestionCount = maxSuggestions;
        }
        boolean shouldPublish = false;
        // Example: a first batch with a primary pending and 7 candidates moves 3 and leaves 4 for
        // a later batch capped at 10 in total; text already present is skipped without counting.
        while (suggestions.size() < targetSuggestionCount && !candidates.isEmpty()) {
            final ScoredWord candidate = candidates.remove(0);
            if (containsText(suggestions, candidate)) {
                continue;
            }
            suggestions.add(candidate);
            shouldPublish = true;
        }

        final ScoredPrediction scoredPrediction = new ScoredPrediction(this.confidence, prefix, suffix, suggestions,
                contextId, previousWords, base);
        // Sends when something new was added, or once when no predictor is pending and nothing was
        // sent yet, so an empty result can still reach the listener.
        if (shouldPublish || pendingPrimary + pendingSecondary == 0 && !published) {
            try {
                if (logger.isLoggable()) {
                    logger.verbose("MUX publishing " + scoredPrediction);
                }
                listener.onPrediction(this, currentRequestId, (Prediction) scoredPrediction);
            } catch (Throwable e) {
                logger.info("Unhandled exception in OnPrediction callback", e);
            }
            published = true;
        }
    }

    @Override
    public synchronized void onDiscardedPrediction(Predictor predictor, long requestId, Prediction prediction) {
        if (logger.isLoggable()) {
            logger.verbose("MUX onDiscardedPrediction: " + predictor.getClass().getSimpleName().toUpperCase() + " id:" + requestId + ' ' + prediction);
        }
        // A discarded answer only clears bookkeeping; the pending counters stay as they are and
        // nothing is published.
        final Long key = pendingKeys.remove(new PredictionKey(this, predictor, requestId));
        if (key != null) {
            requestsById.remove(key);
        }
    }

    @Override
    public synchronized void onDiscardedPredictionException(Predictor client, long requestId, Exception ex) {
        if (logger.isLoggable()) {
            logger.verbose("MUX onDiscardedPredictionException: " + client.getClass().getSimpleName().toUpperCase() + " id:" + requestId + ' ' + ex.getMessage());
        }
        // Same cleanup as onDiscardedPrediction, for a failed answer.
        final Long key = pendingKeys.remove(new PredictionKey(this, client, requestId));
        if (key != null) {
            requestsById.remove(key);
        }
    }

    /**
     * Linear, case-insensitive match on image, e.g. "The" matches "the".
     */
    private static boolean containsText(List<ScoredWord> collection, ScoredWord value) {
        boolean contains = false;
        for (ScoredWord item : collection) {
            if (item.getImage().equalsIgnoreCase(value.getImage())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public Prediction predict(WordRequest word) {
        // Shares context building with submit but none of its per-request fields except
        // strictMode, which keeps whatever the last submit set.
        word.setChronicle(passageFilter.buildContextForText(word.getWordInfo(), word.getText()));
        usageTracker.fillContext(word.getChronicle(), LanguageManager.getInstance().getLanguageModel());
        int confidence = 0;
        String prefix = "";
        String suffix = "";

        final int maxSuggestions = word.getMaxSuggestions();
        final List<ScoredWord> suggestions = new ArrayList<>(maxSuggestions);

        // Predictors answer in list order; a later non-empty hint replaces an earlier one, and
        // confidence keeps the highest score, starting from 0.
        for (Predictor predictor : predictors) {
            if (!optionalEnabled && predictor.isOptional()) {
                continue;
            }
            try {
                final Prediction prediction = predictor.predict(word);
                if (prediction == null || prediction.getSuggestions() == null) {
                    continue;
                }

                if (prediction.getHintStart().length() > 0) {
                    prefix = prediction.getHintStart();
                }
                if (prediction.getHintEnd().length() > 0) {
                    suffix = prediction.getHintEnd();
                }
                if (prediction instanceof ScoredPrediction) {
                    final int score = ((ScoredPrediction) prediction).getScore();
                    if (score > confidence) {
                        confidence = score;
                    }
                }
                for (ScoredWord suggestion : prediction.getSuggestions()) {
                    if (containsText(suggestions, suggestion) || PredictorSettings.isBlacklisted2(suggestion.getImage())) {
                        continue;
                    }
                    final ScoredWord candidate = suggestion;
                    suggestions.add(candidate);
                }
            } catch (ApiAuthException ex) {
                ex.printStackTrace();
            } catch (ApiResponseException ex) {
                ex.printStackTrace();
            } catch (ApiRequestException ex) {
                ex.printStackTrace();
            }

        }

        final StringBuilder sb = new StringBuilder().append(prefix).append(suffix);

        ScoredWord base = null;
        if (sb.length() > 0) {
            base = new ScoredWord(sb.toString(), confidence);
        }

        predictorStats.filter(suggestions, base, strictMode);

        // The score is taken from base, or is 0 when both hints are empty.
        final int scoreAsInt = (base == null) ? 0 : base.getScore();
        return new ScoredPrediction(scoreAsInt, prefix, suffix, suggestions, 0L);
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    /**
     * Read by the next submit or predict, which then skip every predictor whose isOptional is
     * true.
     */
    public void setOptionalEnabled(boolean enable) {
        optionalEnabled = enable;
    }

    @Override
    public void shutdown() {
        // Shuts down every predictor and clears the list given to the constructor; later calls
        // meet null fields, so this must be the last call.
        if (predictors != null) {
            for (Predictor predictor : predictors) {
                predictor.shutdown();
            }

            predictors.clear();
        }
        predictors = null;
        predictorStats.release();
        predictorStats = null;
        passageFilter.release();
        passageFilter = null;
        logger = null;
        listener = null;
    }
}
