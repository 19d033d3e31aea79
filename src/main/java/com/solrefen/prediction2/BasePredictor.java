/*
 * Supplies the shared machinery for predictors: the executor and request counter, synchronous and
 * asynchronous entry points, and builders that turn a chronicle into prediction options.
 * Subclasses implement predictInternal. submit runs it on the executor and routes the result or
 * exception to the request's listener, while predict calls it directly on the caller's thread.
 * Both paths draw ids from the same counter, so any new call makes older pending asynchronous
 * results stale. createCorrectedInput adds typo-correction data from the corrector on top of
 * createInput, and shutdown releases the executor, corrector, filter and calculator.
 */
package com.solrefen.prediction2;

import com.solrefen.a.language.PredictionHint;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.multiplexer.PredictionListener;
import com.solrefen.api.multiplexer.Predictor;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.correction.Corrector;
import com.solrefen.homophones.LetterNeighbors;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.Chronicle;
import com.solrefen.prediction.PredictionFlag;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.SentenceStart;
import com.solrefen.prediction.WordRequest;
import com.solrefen.trie.BaseTrieModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Superclass for service
 */
public abstract class BasePredictor implements com.solrefen.api.multiplexer.Predictor {
    /**
     * Runs submitted prediction tasks; created by the three-argument constructor when none is
     * passed, and shut down and nulled by shutdown.
     */
    protected ExecutorService executor;
 
    protected ClientLogger logger;
    /**
     * Null when built through the logger-only constructors, yet createCorrectedInput calls it
     * whenever the chronicle has hint keys.
     */
    protected Corrector fitnessModel;
    protected WordQueryFilter wordQueryFilter;
    protected ConfidenceCalculator confidenceSorter;
    protected long timeoutMillis = 1400;
    private static final ApiAuthException timeoutToken = new ApiAuthException("TIMEOUT"); // token for TIMEOUT
    /**
     * Shared id source for submit and predict; only the request holding the latest id counts as
     * current when its task finishes.
     */
    protected AtomicLong requestCounter;

    public BasePredictor(ClientLogger logger) {
        this(logger, (byte) 0);
    }

    /**
     * Passes no corrector and no executor, so the three-argument constructor creates a default
     * executor.
     */
    public BasePredictor(ClientLogger logger, byte unused) {
        this(null, logger, null);
    }

    public BasePredictor(Corrector fitnessModel, ClientLogger logger, ExecutorService exec) {
        this.logger = logger;
        this.fitnessModel = fitnessModel;
        executor = (exec == null) ? new PredictionExecutor(3, 5, logger) : exec;
        requestCounter = new AtomicLong(0);
    }

    // Only the most recent request is delivered as a result; older ones are reported as discarded.
    public final long submit(final WordRequest request) {
        // The id is taken before the argument check, so a rejected null request still advances the
        // counter and turns earlier in-flight requests into discarded ones.
        final long requestId = requestCounter.incrementAndGet();
        if (request == null || request.getLexicon() == null) {
            throw new IllegalArgumentException("passage callBack cannot be null");
        }
        // Captured so listener callbacks receive the predictor itself rather than the anonymous
        // Runnable.
        final Predictor predictor = this;
        executor.execute(new Runnable() {
            public final void run() {
                Prediction prediction = null;
                try {
                    prediction = predictInternal(request, true, requestId);
                } catch (Exception err) {
                    if (logger.isLoggable()) {
                        logger.verbose("Failed to predict", err);
                    } else {
                        logger.debug("Prediction transaction failed.", err);
                    }
                    synchronized (this) {
                        // Staleness check: if a newer submit or predict call has incremented the
                        // counter since, this result is stale; for example request 3 finishing
                        // after request 4 was issued goes to the discarded callback.
                        if (requestId == requestCounter.get()) {
                            // Listener exceptions are caught and logged at info level so they do
                            // not escape the task.
                            try {
                                request.getLexicon().onPredictionException(predictor, requestId, err);
                            } catch (Exception lexErr) {
                                logger.info("Callback has thrown an exception",lexErr);
                            }
                        } else {
                            try {
                                request.getLexicon().onDiscardedPredictionException(predictor, requestId, err);
                            } catch (Exception lexErr) {
                                logger.info("Callback has thrown an exception",lexErr);
                            }
                        }
                        // Returns so the success path below does not also run after an exception.
                        return;
                    }
                }
                // Same current-versus-stale routing as the error path, now for a successful
                // prediction.
                synchronized (this) {
                    if (requestId == requestCounter.get()) {
                        if (logger.isLoggable()) {
                            logger.verbose("prediction " + requestId + " HANDLED");
                        }
                        PredictionListener callback = request.getLexicon();
                        try {
                            callback.onPrediction(predictor, requestId, prediction);
                        } catch (Exception err) {
                            logger.info("Callback has thrown an exception",err);
                        }
                    } else {
                        PredictionListener callback = request.getLexicon();
                        try {
                            callback.onDiscardedPrediction(predictor, requestId, prediction);
                        } catch (Exception err) {
                            logger.info("Callback has thrown an exception",err);
                        }
                        if (logger.isLoggable() && prediction != null) {
                            logger.verbose("prediction " + requestId + " DISCARDED");
                        }
                    }
                }
            }
        });
        // Returned at once, before the task runs, so callers can match it against the id the
        // listener later receives.
        return requestId;
    }

    /**
     * Computes on the caller's thread and returns the result directly, but still consumes an id,
     * so pending asynchronous results become stale.
     */
    public final Prediction predict(WordRequest request) 
            throws ApiRequestException, ApiResponseException, ApiAuthException {
        return predictInternal(request, true, requestCounter.incrementAndGet());
    }

    protected abstract Prediction predictInternal(WordRequest request, boolean batch, long queryId)
            throws ApiRequestException, ApiResponseException, ApiAuthException;

    /**
     * Shorthand for the full builder with auto and isLegacy both false.
     */
    public static PredictionOptions createInput(Chronicle cr, String text, BaseTrieModel lexiconData, int wformSwipe) {
        return createInput(cr, text, false, lexiconData, false, wformSwipe);
    }

    /**
     * Builds options from the chronicle: a lowercased copy of the hint and context words,
     * prediction data from the trie model, and flags. A null or empty context is replaced by a
     * sentence-start sequence before copying.
     */
    public static PredictionOptions createInput(Chronicle cr, String text, boolean auto, BaseTrieModel lexiconData, boolean isLegacy, int maxSuggestions) {
        EnumSet<PredictionFlag> modifiers = EnumSet.noneOf(PredictionFlag.class);

        PredictionHint p;
        Word hint = cr.getHint();
        WordSequence cw = cr.getContextWords();
        if (cw == null || cw.isEmpty()) {
            cw = new WordSequence(SentenceStart.INSTANCE);
        }

        // Fresh Word objects are built, so the chronicle's own hint and context words keep their
        // case.
        if (hint != null) {
            hint = new Word(hint.getImage().toLowerCase());
        }
        if (cw != null && !cw.isEmpty()) {
            List wlist = new LinkedList();
            for (Word word : (Iterable<Word>) cw) {
                wlist.add(new Word(word.getImage().toLowerCase()));
            }
            cw = new WordSequence(wlist);
        }

        // With auto set and a non-empty hint, builds from the candidate, alternate and suggestion
        // indexes stored on the chronicle, as ContextCache.fillContext sets them. Otherwise builds
        // from the context words with a limit one below the configured minimum word length.
        if (auto && hint != null && hint.getImage().length() > 0) {
            p = lexiconData.buildResult(hint, cr.getCandidates(), cr.getAlternates(), cr.getSuggestions());
        } else {
            p = lexiconData.buildResultFromWords(hint, new ArrayList(cw.getWords()), SuggestionLimits.getInstance().getMinWordLength() - 1);
        }

        // A missing hint, or one no longer than the maximum edit distance, is flagged as short;
        // with a maximum of 2, "to" is short and "the" is not.
        if (hint == null || hint.getImage().length() <= SuggestionLimits.getInstance().getMaxEditDistance()) {
            modifiers.add(PredictionFlag.SHORT_HINT);
        }

        modifiers.add(PredictionFlag.USE_CONFIDENCE);
        if (cr.isEnabled()) {
            modifiers.add(PredictionFlag.NEW_SENTENCE);
        }

        // The chronicle's source text, when present, takes precedence over the text argument.
        return (cr.getSource() != null) ? new PredictionOptions(cw, p, hint, cr.getSource(), modifiers, maxSuggestions)
                : new PredictionOptions(cw, p, hint, text, modifiers, maxSuggestions);
    }

    public final PredictionOptions createPlainInput(Chronicle cr, String text, BaseTrieModel lexiconData, int wformSwipe) {
        return createCorrectedInput(cr, text, false, lexiconData, wformSwipe);
    }

    /**
     * Adds typo-correction data to the options from createInput. When the chronicle has hint keys,
     * it sets per-position key alternatives, corrector candidates and AUTO_CORRECTION; without
     * hint keys both alternatives and secondary are set to null.
     */
    public final PredictionOptions createCorrectedInput(Chronicle cr, String text, boolean auto, BaseTrieModel lexiconData, int wformSwipe) {
        List hintKeyList = null;
        List corrections = null;
        PredictionOptions input = createInput(cr, text, auto, lexiconData, false, wformSwipe);
        if (cr.getHintKeys() != null) {
            // The corrector returns one char array per key, checked below against the hint start
            // one position at a time.
            hintKeyList = fitnessModel.suggest(cr.getHintKeys().toLowerCase());
            // The corrector's list is dropped when text follows the cursor or its size differs
            // from the hint start length, for example 3 arrays for hint start "helo". English then
            // uses the neighbor letters of each hint character, and other languages get an empty
            // list.
            if (cr.getHintEnd().length() > 0 || hintKeyList.size() != cr.getHintStart().length()) {
                hintKeyList = new LinkedList();
                if (LanguageManager.getInstance().getCurrentLanguage().equals((Object) "en") && cr.getHint() != null) {
                    char[] chars;
                    for (char ch : chars = cr.getHint().getImage().toCharArray()) {
                        hintKeyList.add(LetterNeighbors.getNeighbors(Character.valueOf((char) ch)));
                    }
                }
                if (logger.isLoggable() && hintKeyList.size() > 0) {
                    logger.verbose(hintKeyList.size() > 0 ? "using adjacent querty letters for hintKeysList" : "clearing hintKeysList hintKeysList");
                }
            } else {
                // Sizes match here, so charAt stays in range; if any typed character is missing
                // from its array, such as 'l' absent at position 2 of "helo", the whole list is
                // replaced by an empty one.
                int index = 0;
                Iterator it = hintKeyList.iterator();
                while (it.hasNext()) {
                    char[] ca = (char[]) it.next();
                    String ch = "" + cr.getHintStart().charAt(index);
                    if (!String.valueOf((char[]) ca).contains((CharSequence) ch.toLowerCase())) {
                        if (logger.isLoggable()) {
                            logger.verbose("clearing hintKeysList due to erroneous character '" + cr.getHintStart().charAt(index));
                        }
                        hintKeyList = new LinkedList();
                        break;
                    }
                    ++index;
                }
            }
        }
        // Corrections are computed from whichever list survived above, which may be empty.
        if (cr.getHintKeys() != null) {
            input.getModifiers().add(PredictionFlag.AUTO_CORRECTION);
            corrections = fitnessModel.getCandidates(hintKeyList, false);
        }
        input.setAlternatives(hintKeyList);
        input.setSecondary(corrections);
        return input;
    }

    /**
     * Each resource is released only if present and then nulled, so a repeated call skips every
     * release. After this, submit and the other methods that use the executor, corrector or logger
     * must not be called.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
        if (fitnessModel != null) {
            fitnessModel.reset();
        }
        fitnessModel = null;
        if (wordQueryFilter != null) {
            wordQueryFilter.release();
        }
        wordQueryFilter = null;
        if (confidenceSorter != null) {
            confidenceSorter.detachLogger();
        }
        logger = null;
        confidenceSorter = null;
    }
}
