/*
 * Produces correction suggestions for the word being typed. Candidates from the word query filter
 * are reranked by the confidence calculator and then filtered by the corrector against the per-key
 * alternatives. For English, the best spelling variant found in the misspelling and homophone
 * tables may be appended to them. When the corrector is a TypoCorrector, the prediction also
 * carries a hint fitness score from a second filter query in hint-confidence mode. Blank input, or
 * a prediction language that is not supported, yields an empty prediction.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.correction.BaseResolver;
import com.solrefen.correction.Corrector;
import com.solrefen.correction.TypoCorrector;
import com.solrefen.homophones.Homophones;
import com.solrefen.engine.homophones.Misspellings;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.Chronicle;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.WordRequest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CorrectorPredictor extends BasePredictor {
    /**
     * Type tag attached to every suggestion this predictor emits.
     */
    private static PredictorType predictorType = PredictorType.CORRECTOR_LM;
    /**
     * Distance passed to hintFitness when scoring spelling variants, against 100 for the typed
     * hint itself.
     */
    private static int hintDistanceMax = 85;

    public CorrectorPredictor(Corrector c, ClientLogger logger, ExecutorService exec) {
        super(c, logger, exec);
        // Only this field gets the NullLogger; the filter and calculator below receive the
        // constructor argument as passed.
        if (this.logger == null) {
            this.logger = new NullLogger();
        }
        this.wordQueryFilter = new WordQueryFilter(logger);

        this.confidenceSorter = new ConfidenceCalculator(logger);
    }

    /**
     * With a corrector named "typo" this yields "CORRECTOR-typo-LM", used to prefix every log
     * line.
     */
    private String logPrefix() {
        StringBuilder sb = new StringBuilder();
        return sb.append("CORRECTOR").append("-").append(fitnessModel.getName()).append("-LM").toString();
    }

    protected final Prediction predictInternal(WordRequest req, boolean batch, long queryId) {
        List predictionList = new LinkedList();
        boolean emptyPassage = false;
        // Both skip cases set a flag instead of returning, so they share the empty result built at
        // the end.
        if (req.isBlankInput()) {
            emptyPassage = true;
            if (this.logger.isLoggable()) {
                ClientLogger clientLogger = this.logger;
                String string = String.valueOf(this.logPrefix());
                clientLogger.verbose(new StringBuilder(string).append(" SENDING: [], empty passage").toString());
            }
        } else if (!LanguageManager.getInstance().isSupported() && LanguageManager.getInstance().isPredictionLanguage()) {
            emptyPassage = true;
            if (this.logger.isLoggable()) {
                ClientLogger clientLogger = this.logger;
                String object8 = String.valueOf(this.logPrefix());
                clientLogger.verbose(new StringBuilder(object8).append(" SENDING: [], language pack for ").append(LanguageManager.getInstance().getCurrentLanguage()).append(" is available but is not installed ").toString());
            }
        }
        if (!emptyPassage) {
            long time0 = System.currentTimeMillis();
            // auto is true, so a non-empty hint makes createInput use the indexes stored on the
            // chronicle.
            PredictionOptions input = this.createCorrectedInput(req.getChronicle(), req.getText(), true, LanguageManager.getInstance().getLanguageModel(), req.getMaxSuggestions());
            WordSequence contextWords = req.getChronicle().getContextWords();
            List wordList = new LinkedList();
            // Corrections are computed only for a non-empty hint; otherwise wordList stays empty
            // and only a spelling variant can fill it.
            if (input.getHint() != null && input.getHint().getImage().length() > 0) {
                List toSort;
                input.enableAutoCorrection();
                if (this.logger.isLoggable()) {
                    String string;
                    ClientLogger clientLogger = this.logger;
                    String string2 = String.valueOf(this.logPrefix());
                    StringBuilder stringBuilder = new StringBuilder(string2).append(" autoCorrectionList (distance 0-100): ");
                    Object log6 = input.getSecondary();
                    string = stringBuilder.append(log6).toString();
                    clientLogger.verbose(string);
                }
                // A null result is treated as an error; the exception reaches submit's error path
                // or the caller of predict.
                if ((toSort = this.wordQueryFilter.query(input)) == null) {
                    throw new IllegalStateException("Null returned from wordQueryFilter");
                }
                if (this.logger.isLoggable()) {
                    String string;
                    ClientLogger clientLogger = this.logger;
                    String string3 = String.valueOf(this.logPrefix());
                    StringBuilder stringBuilder = new StringBuilder(string3).append(" suggestionList: ");
                    Object log4 = toSort;
                    string = stringBuilder.append(log4).toString();
                    clientLogger.verbose(string);
                }
                // Ranking uses the chronicle's context words as given, not the lowercased copy
                // inside the options.
                toSort = this.confidenceSorter.rankCandidates((List<String>)toSort, contextWords);
                if (this.logger.isLoggable()) {
                    String string;
                    ClientLogger clientLogger = this.logger;
                    String string4 = String.valueOf(this.logPrefix());
                    StringBuilder stringBuilder = new StringBuilder(string4).append(" sortedConfidentCorrectionList: ");
                    Object log3 = toSort;
                    string = stringBuilder.append(log3).toString();
                    clientLogger.verbose(string);
                }
                // The corrector keeps the ranked candidates that fit the per-key alternatives; its
                // list replaces wordList.
                wordList = this.fitnessModel.filterCandidates(toSort, input.getAlternatives());
                if (this.logger.isLoggable()) {
                    String string;
                    ClientLogger clientLogger = this.logger;
                    String string5 = String.valueOf(this.logPrefix());
                    StringBuilder stringBuilder = new StringBuilder(string5).append(" autoCorrectionList: ");
                    Object log2 = wordList;
                    string = stringBuilder.append(log2).toString();
                    clientLogger.verbose(string);
                }
            }
            List hintWordList = new LinkedList();
            Chronicle chronicle = req.getChronicle();
            List words = new LinkedList();
            if (LanguageManager.getInstance().getCurrentLanguage().equals((Object) "en")) {
                LinkedList map = new LinkedList();
                Word word = input.getHint();
                // The options' length bounds the options built for each variant in
                // rankHintCandidates.
                int maxPredictions = input.getLength();
                List lowerCaseHintWords = new LinkedList();
                if (word != null && word.getImage().length() > 0) {
                    // The hint here is the lowercased copy made by createInput.
                    lowerCaseHintWords.add(word.getImage());
                }
                this.collectSpellingVariants((List<String>)lowerCaseHintWords, (List<String>)map);
                words = this.rankHintCandidates(chronicle, map, maxPredictions);
            }
            hintWordList.addAll(words);
            // The variant is appended after the corrections only when there are none or it
            // outranks the first one; a variant at 900 over a first correction at 700 is added,
            // one at 500 is not.
            if (!hintWordList.isEmpty() && (wordList.isEmpty() || ((RankedWord)hintWordList.get(0)).getRank() > ((RankedWord)wordList.get(0)).getRank())) {
                wordList.addAll(hintWordList);
            }
            // Stays 0 unless the corrector is a TypoCorrector.
            int hintFitness = 0;
            if (this.fitnessModel instanceof TypoCorrector) {
                // Runs after the corrections are computed and switches these options into
                // hint-confidence mode.
                hintFitness = this.hintFitness(input, 100);
            }
            // Each ranked word becomes a suggestion whose confidence is its rank, keeping list
            // order.
            for (RankedWord rw : (List<RankedWord>) wordList) {
                predictionList.add(new PsychicSuggestion(rw.getWord(), rw.getRank(), predictorType));
            }
            if (this.logger.isLoggable()) {
                long time1 = System.currentTimeMillis() - time0;
                if (predictionList.isEmpty()) {
                    ClientLogger clientLogger = this.logger;
                    String string = String.valueOf(this.logPrefix());
                    clientLogger.verbose(new StringBuilder(string).append(" SENDING: [] in ").append(time1).append(" milliseconds").toString());
                } else {
                    ClientLogger clientLogger = this.logger;
                    String string = String.valueOf(this.logPrefix());
                    clientLogger.verbose(new StringBuilder(string).append(" SENDING: ").append(predictionList.get(0)).append(" in ").append(time1).append(" milliseconds").toString());
                }
            }
            String hint = req.getChronicle().getHintStart();
            String hintEnd = req.getChronicle().getHintEnd();
            long time = 0L;
            return new ScoredPrediction(hintFitness, hint, hintEnd, predictionList, Long.valueOf(time));
        }
        long time = 0L;
        Prediction prediction = new ScoredPrediction(0, "", "", predictionList, Long.valueOf(time));
        return prediction;
    }

    /**
     * Returns 0 for a missing or one-letter hint, a misspelling key or a blacklisted word, or when
     * the query finds nothing. Otherwise the top rank after confidence ranking feeds
     * computeFitness with the given distance. A two-letter hint scores only above 1500: "ot" at
     * 1200 stays 0, at 1800 it is computed.
     */
    private int hintFitness(PredictionOptions input, int distance) {
        int fitness = 0;
        Word hintWord = input.getHint();
        if (hintWord == null || hintWord.getImage().length() <= 1 || Misspellings.getMisspellings().containsKey((Object)hintWord.getImage()) || PredictorSettings.isBlacklisted2(hintWord.getImage())) {
            return 0;
        }
        // Mutates the caller's options, which stay in hint-confidence mode afterwards.
        input.enableHintConfidence();
        List hintSuggestionList = this.wordQueryFilter.query(input);
        if (hintSuggestionList.isEmpty()) {
            return 0;
        }
        hintSuggestionList = this.confidenceSorter.rankCandidates(hintSuggestionList, input.getContextWords());
        int hintConfidence = 0;
        if (!hintSuggestionList.isEmpty()) {
            hintConfidence = ((RankedWord)hintSuggestionList.get(0)).getRank();
        }
        if (hintWord.getImage().length() > 2 || hintConfidence > 1500) {
            fitness = BaseResolver.computeFitness(distance, hintConfidence);
        }
        if (this.logger.isLoggable()) {
            String string;
            ClientLogger clientLogger = this.logger;
            String string2 = String.valueOf(this.logPrefix());
            StringBuilder stringBuilder = new StringBuilder(string2).append(" getHintFitness: ").append(hintWord).append(" distance=").append(distance).append(" confidence=");
            Object object = hintConfidence;
            stringBuilder = stringBuilder.append(object).append(" fitness=");
            object = fitness;
            string = stringBuilder.append(object).toString();
            clientLogger.verbose(string);
        }
        if (this.logger.isLoggable() && this.fitnessModel instanceof TypoCorrector) {
            String string;
            ClientLogger clientLogger = this.logger;
            String string3 = String.valueOf(this.logPrefix());
            StringBuilder stringBuilder = new StringBuilder(string3).append(" hint: ");
            Object object = input.getHint();
            stringBuilder = stringBuilder.append(object).append(", fitness=");
            object = fitness;
            string = stringBuilder.append(object).toString();
            clientLogger.verbose(string);
        }
        return fitness;
    }

    /**
     * Each word is lowercased and looked up in misspellings, then the homophone forward, reverse,
     * alternate forward and alternate reverse maps, stopping at the first hit. So each word adds
     * at most one entry to allInputList, and a word with no entry adds nothing.
     */
    private void collectSpellingVariants(List hintwords, List allInputList) {
        for (String word : (List<String>) hintwords) {
            String lcWord = word.toLowerCase();
            String misspelledWord = (String)Misspellings.getMisspellings().get((Object)lcWord);
            if (misspelledWord == null && (misspelledWord = (String)Homophones.getForwardMap().get((Object)lcWord)) == null && (misspelledWord = (String)Homophones.getReverseMap().get((Object)lcWord)) == null && (misspelledWord = (String)Homophones.getAlternateForwardMap().get((Object)lcWord)) == null) {
                misspelledWord = (String)Homophones.getAlternateReverseMap().get((Object)lcWord);
            }
            if (misspelledWord != null) {
                allInputList.add(misspelledWord);
            }
            if (!this.logger.isLoggable()) continue;
            ClientLogger clientLogger = this.logger;
            String string2 = String.valueOf(this.logPrefix());
            StringBuilder stringBuilder = new StringBuilder(string2).append(" checking misspellings & homophones ").append(word).append(" --> ");
            Object object = misspelledWord;
            string2 = stringBuilder.append(object).toString();
            clientLogger.verbose(string2);
        }
    }

    /**
     * Scores each variant as if it were the typed hint: a fresh chronicle copies the context words
     * and hint start and end, takes the variant as hint, and goes through createPlainInput and
     * hintFitness at distance 85. Returns a list with one ranked word, or an empty list when there
     * are no variants.
     */
    private List rankHintCandidates(Chronicle chronicle, List hintRootWordList, int maxPredictions) {
        LinkedList hintWordList = new LinkedList();
        if (hintRootWordList.size() > 0) {
            PredictionOptions input;
            String bestRootWord = null;
            int fitness = 0;
            Iterator it = hintRootWordList.iterator();
            while (it.hasNext()) {
                String rootWord = (String)it.next();
                Chronicle rootChronicle = new Chronicle(chronicle.getContextWords(), null, chronicle.getHintStart(), chronicle.getHintEnd(), null, null, false);
                rootChronicle.setHint(new Word(rootWord));
                input = this.createPlainInput(rootChronicle, "", LanguageManager.getInstance().getLanguageModel(), maxPredictions);
                int nextFitness = this.hintFitness(input, hintDistanceMax);
                // Only strictly lower scores are skipped, so ties go to the later variant, and if
                // every score is 0 the last variant is kept with fitness 0.
                if (nextFitness < fitness) continue;
                fitness = nextFitness;
                bestRootWord = rootWord;
            }
            hintWordList.add(new RankedWord(new Word(bestRootWord), fitness));
        }
        return hintWordList;
    }

    public final boolean isVerbose() {
        return false;
    }
}
