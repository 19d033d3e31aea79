/*
 * Fetches candidate words from a language model for a prediction frame and filters them into the
 * list shown to the user. query calls fetchCandidates, which uses the bound holder's model or,
 * without a holder, the global main model and its sentence-end punctuation, runs one query kind
 * chosen by the frame's flags and converts the results through filterByPunctuation. query then
 * walks the candidates in model order, lowercasing them unless the frame preserves case, and uses
 * a set of SuggestionKey records to reject repeats from the same table, the hint and
 * near-duplicates that isMisspelled flags. release resets the bound holder and clears both
 * references.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Word;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.LanguageModelHolder;
import com.solrefen.prediction.FrequentWord;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.homophones.EditDistance;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.a.language.PredictionHint;
import com.solrefen.a.language.QueryResult;
import com.solrefen.a.language.ResourceRef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Queries the language model for a {@link PredictionOptions} frame and
 * returns only the {@link FrequentWord}s that are acceptable for
 * presentation to users.
 * 
 * @see PredictionOptions
 */
public final class WordQueryFilter {

    protected ClientLogger logger;
    
    /**
     * When null, fetchCandidates uses the global main language model; when set, the holder's model
     * is used and capitalized context chains are added for completions.
     */
    protected LanguageModelHolder languageModel;

    private final boolean caseSensitive = false;

    /**
     * Sentence-ending characters used when the main model defines no punctuation of its own, or
     * when no main model is loaded.
     */
    protected final String sentenceEnd = ".?!";

    public WordQueryFilter(ClientLogger logger,
                        LanguageModelHolder languageModel) {
        this.logger = logger;
        this.languageModel = languageModel;
    }
    
    /**
     * Without a holder the filter always queries the global model from LanguageManager.
     */
    public WordQueryFilter(ClientLogger logger) {
        this(logger, null);
    }

    /**
     * Determines which predicted words should be presented to the user.
     * Candidates that repeat an accepted word from the same table, the hint
     * (unless it comes first in a hint confidence query) or probable
     * misspellings are rejected.
     * 
     * @param frame the PredictionOptions to query for suggestions that 
     *        should be shown to users
     * @return the list of suggestions
     */
    public final List<FrequentWord> query(PredictionOptions frame) {
        // A null frame fails before any logging or model access.
        if (frame == null) {
            throw new IllegalArgumentException(
                    "Prediction frame cannot be null");
        }
        if (logger.isLoggable()) {
            logger.verbose("QUERY prediction frame: " + frame);
        }

        // finalSuggestions keeps accepted words in model order, while suggestionKeys records every
        // word seen, whether accepted or rejected, by text and table.
        List<FrequentWord> finalSuggestions = new LinkedList<FrequentWord>();

        // Private class used to track suggestions without duplicates using the
        // Set API
        Set<SuggestionKey> suggestionKeys = new HashSet<SuggestionKey>();
        
        SuggestionLimits.getInstance().getMinWordLength();
        // Get the candidates from the language model
        final List<FrequentWord> suggestionList = fetchCandidates(frame);
        // Now filter them
        for (FrequentWord w : suggestionList) {

            // Misspelling detection will be computed on the lowercase word
            if (!frame.isPreserveCase()) {
                // Lowercasing happens before every comparison, so "Paris" and "paris" from the
                // same table share one key and the second is treated as a repeat.
                FrequentWord newFrequentWord = new FrequentWord(
                        w.getText().toLowerCase(), w.getSourceTable(), w.getFrequency());
                w = newFrequentWord;
            }

            // The first accepted word skips the misspelling test: any non-hint word is accepted
            // outright, and the hint is accepted only for a hint confidence query.
            if (finalSuggestions.isEmpty()) {
                if (w.equals(frame.getHint())) {
                    // Skip hint if not for confidence
                    if (!frame.isHintConfidence()) {
                        if (logger.isLoggable()) {
                            logger.verbose("QUERY result " + w
                                    + " rejected: "
                                    + "no suggestions yet but this is the hint");
                        }
                        // The skipped hint is still recorded, so a later copy from the same table
                        // is rejected as already considered.
                        suggestionKeys.add(new SuggestionKey(this, w));
                        continue;
                    } else {
                        if (logger.isLoggable()) {
                            logger.verbose("QUERY result " + w
                                    + " accepted: "
                                    + "no suggestions yet and this is the hint");
                        }
                        suggestionKeys.add(new SuggestionKey(this, w));
                        finalSuggestions.add(w);
                        continue;
                    }
                } else {
                    // If no suggestions yet then accept it
                    if (logger.isLoggable()) {
                        logger.verbose("QUERY result " + w
                                + " accepted: "
                                + "no suggestions yet");
                    }
                    suggestionKeys.add(new SuggestionKey(this, w));
                    finalSuggestions.add(w);
                    continue;
                }
            } else {
                // For a word already accepted, the key decides: a recorded key with the same text
                // and table marks a repeat, while a copy from another table is accepted as well.
                if (finalSuggestions.contains(w)) {
                    // Check for repetitions within the same table
                    if (suggestionKeys.contains(new SuggestionKey(this, w))) {
                        if (logger.isLoggable()) {
                            logger.verbose("QUERY result " + w
                                    + " rejected: already accepted");
                        }
                        suggestionKeys.add(new SuggestionKey(this, w));
                    } else {
                        if (logger.isLoggable()) {
                            logger.verbose("QUERY result " + w
                                    + " accepted: different table");
                        }
                        suggestionKeys.add(new SuggestionKey(this, w));
                        finalSuggestions.add(w);
                    }
                } else if (suggestionKeys.contains(new SuggestionKey(this, w))) {
                    if (logger.isLoggable()) {
                        logger.verbose("QUERY result " + w
                                + " rejected: already considered");
                    }
                } else if (w.equals(frame.getHint())) {
                    // Always skip the word that is the hint
                    if (logger.isLoggable()) {
                        logger.verbose("QUERY result " + w
                                + " rejected: word is the hint");
                    }
                    // Recording the hint sends later copies from the same table through the
                    // already-considered branch.
                    suggestionKeys.add(new SuggestionKey(this, w));
                } else {
                    // Filter probable misspellings
                    if (isMisspelled(w, suggestionKeys)) {
                        if (logger.isLoggable()) {
                            logger.verbose("QUERY result " + w
                                    + " rejected: probably misspelled");
                        }
                        suggestionKeys.add(new SuggestionKey(this, w));
                        continue;
                    }
                    
                    // If all the requirements are met
                    if (logger.isLoggable()) {
                        logger.verbose("QUERY result " + w
                                + " accepted: passed all tests");
                    }
                    suggestionKeys.add(new SuggestionKey(this, w));
                    finalSuggestions.add(w);
                }
            }
        }
        if (logger.isLoggable()) {
            logger.verbose("QUERY finalSuggestions: " + finalSuggestions);
        }
        return finalSuggestions;
    }

    /**
     * Flags w when its table already holds a recorded word whose score exceeds w's frequency by at
     * least that table's margin and whose text is within edit distance 1. In table 0 with best
     * "house" at score 100, "hous" at 60 is flagged because 60 + 40 <= 100, but at 61 it is kept.
     */
    private boolean isMisspelled(FrequentWord w,
                              Set<SuggestionKey> suggestions) {
        // 1-char words are only rejected when already considered
        if (w.getText().length() == 1) {
            // query calls this only after finding no recorded key for w, so from there a
            // one-letter word is never flagged.
            return suggestions.contains(new SuggestionKey(this, w));
        }

        // Check only keys from the same table
        List<SuggestionKey> sameSizeSuggestions = new LinkedList<SuggestionKey>();
        for (SuggestionKey key : suggestions) {
            if (key.getTable() == w.getSourceTable()) {
                sameSizeSuggestions.add(key);
            }
        }

        // Allow if no other key from the same table
        if (sameSizeSuggestions.size() == 0) {
            return false;
        }

        // Get best suggestion in this table
        SuggestionKey best = null;
        // Ties keep the first key met, and the hash set's iteration order decides which one that
        // is.
        for (SuggestionKey key : sameSizeSuggestions) {
            if (best == null) {
                best = key;
            } else if (key.getScore() > best.getScore()) {
                best = key;
            }
        }

        // The higher the table the lower the max allowed score delta
        final double[] percMaxScoreDiff = new double[] {
                40, 35, 30, 25, 20, 15 };
        // The margin array is indexed by source table, so tables 0 to 5 allow margins from 40 down
        // to 15 and a table must lie in that range.
        boolean spellingWarning = w.getFrequency() + percMaxScoreDiff[w
                .getSourceTable()] <= best.getScore();

        // Check edit distance
        final int threshold = 1;
        // Both tests must pass: a word far below the best but spelled differently is kept, and so
        // is a close spelling with a similar score.
        boolean smallDist = EditDistance.computeDistance(best.getWord(),
                w.getText()) <= threshold;

        return spellingWarning && smallDist;
    }

    /**
     * Runs at most one query kind, checking the flags in the order hint confidence,
     * auto-correction, auto-completion; if no model is available or no flag is set, the list is
     * empty.
     */
    private List<FrequentWord> fetchCandidates(PredictionOptions frame) {

        List<FrequentWord> suggestionList = new LinkedList<FrequentWord>();

        // Get the current language model
        BaseTrieModel model = null;
        
        String punctuation = null;
        // Punctuation is resolved only for the global model; with a bound holder it stays null, so
        // filterByPunctuation treats no single-character word as punctuation.
        if (languageModel == null) {
            model = LanguageManager.getInstance().getLanguageModel();

            if (model == null) {
                punctuation = sentenceEnd;
            } else {
                LanguageSpecifics langSpecs = model.getContext();
                if (langSpecs == null) {
                    punctuation = sentenceEnd;
                } else {
                    // Get the chars that indicate the end of a sentence/question
                    punctuation = langSpecs.getPunctuation();
                    // Use the hard coded end of sentence marks if none are
                    // defined
                    if (punctuation == null || punctuation.length() == 0) {
                        punctuation = sentenceEnd;
                    }
                }
            }
        } else {
            model = languageModel.getModel();
        }
        
        if (model == null) {
            logger.verbose("QUERY: languageModel is null");
            return suggestionList;
        }

        // Hint confidence asks the model for suggestions of the frame's dictionary hint alone,
        // with no extra entries.
        if (frame.isHintConfidence()) {
            List<QueryResult> hintSuggestions = model.computeSuggestions(frame.getDictionary());
            List<FrequentWord> suggestionsWithPunctuation = filterByPunctuation(hintSuggestions, punctuation);
            suggestionList.addAll(suggestionsWithPunctuation);
        } else if (frame.isAutoCorrection()) {
            // A null or empty secondary list produces no entries, and then the correction query is
            // skipped entirely.
            List<ResourceRef> entries = toLanguageEntries(frame.getSecondary());
            if (!entries.isEmpty()) {
                List<QueryResult> correctionSuggestions = model.computeCorrections(frame.getDictionary(), entries);
                List<FrequentWord> suggestionsWithPunctuation = filterByPunctuation(correctionSuggestions, punctuation);
                suggestionList.addAll(suggestionsWithPunctuation);
            }
        } else if (frame.isAutoCompletion()) {

            // A non-empty hint string becomes the single entry, its count set to the hint prefix
            // index; with no entry, the query falls back to top completions for the context.
            List<ResourceRef> entries = new ArrayList<ResourceRef>(0);
            PredictionHint hint = frame.getDictionary();
            if (hint != null && hint.hintString != null
                    && hint.hintString.length() > 0) {
                entries = new ArrayList<ResourceRef>(1);
                ResourceRef entry = new ResourceRef();
                entry.key = hint.hintString;
                entry.count = hint.hintPrefixIndex;
                entries.add(entry);
            }

            // With an own language model, also add chains for the
            // capitalized context words
            if (languageModel != null) {
                // This appends chains for capitalized context words to the frame's dictionary hint
                // in place, before either completion query reads it.
                addCapitalizedVariants(frame.getDictionary());
            }
            
            if (entries.isEmpty()) {
                List<QueryResult> unigramSuggestions = model.collectTopCompletions(frame.getDictionary(),
                                                                frame.getLimit());
                List<FrequentWord> suggestionsWithPunctuation = filterByPunctuation(unigramSuggestions, punctuation);
                suggestionList.addAll(suggestionsWithPunctuation);
            } else {
                List<QueryResult> trigramSuggestions = model.collectCompletions(
                        frame.getDictionary(), entries, frame.getLimit());
                List<FrequentWord> suggestionsWithPunctuation = filterByPunctuation(trigramSuggestions, punctuation);
                suggestionList.addAll(suggestionsWithPunctuation);
            }
        }
        

        // requestType stays null when no flag matched, so the empty-result line then begins with
        // "null".
        if (logger.isLoggable()) {
            String requestType = null;
            if (frame.isHintConfidence()) {
                requestType = "QUERY for hint: ";
            } else if (frame.isAutoCorrection()) {
                requestType = "QUERY for correction: ";
            } else if (frame.isAutoCompletion()) {
                requestType = "QUERY for prediction: ";
            }
            if (suggestionList.size() == 0) {
                logger.verbose(requestType + "none");
            } else {
                for (FrequentWord word : suggestionList) {
                    logger.verbose(requestType + word);
                }
            }
        }

        return suggestionList;
    }

    /**
     * Converts query results to FrequentWord, taking wordCount as the source table and weight as
     * the frequency. A single-character punctuation result and the comma marker are kept only when
     * wordCount equals the minimum word length minus one; other words starting with "@" are
     * dropped and all remaining words pass. With minimum length 3, a "." result with wordCount 2
     * is kept and one with wordCount 1 is dropped.
     */
    private static List<FrequentWord> filterByPunctuation(List<QueryResult> queryResults,
                                                          String punctuation) {
        List<FrequentWord> suggestionsWithPunctuation = new ArrayList<FrequentWord>(0);
        if (queryResults != null) {
            suggestionsWithPunctuation = new ArrayList<FrequentWord>(queryResults.size());
            for (QueryResult l : queryResults) {
                boolean currentTokenIsPunctuation = false;
                String currentToken = l.word;
                
                if (currentToken != null && currentToken.length() == 1) {
                    if (punctuation != null && punctuation.length() != 0) {
                        currentTokenIsPunctuation = (punctuation
                                .indexOf(currentToken.charAt(0)) != -1);
                    }
                }

                if (currentTokenIsPunctuation) {
                    if (l.wordCount == SuggestionLimits.getInstance().getMinWordLength() - 1) {
                        suggestionsWithPunctuation.add(new FrequentWord(
                                l.word, l.wordCount, l.weight));
                    }
                } else {
                    // The marker is emitted as a literal comma under the same wordCount rule as
                    // punctuation.
                    if (l.word.equals("@@cm@@")) {
                        if (l.wordCount == SuggestionLimits.getInstance()
                                .getMinWordLength() - 1) {
                            suggestionsWithPunctuation.add(new FrequentWord(
                                    ",", l.wordCount, l.weight));
                        }
                    } else {
                        if (!l.word.startsWith("@")) {
                            suggestionsWithPunctuation.add(new FrequentWord(
                                    l.word, l.wordCount, l.weight));
                        }
                    }
                }
            }
        }
        return suggestionsWithPunctuation;
    }

    /**
     * Maps each scored correction to an entry holding its word and position; null input yields an
     * empty list, which makes fetchCandidates skip the correction query.
     */
    private static List<ResourceRef> toLanguageEntries(List<ScoredCorrection> corrections) {
        List<ResourceRef> entries = new ArrayList<ResourceRef>(0);
        if (corrections != null) {
            entries = new ArrayList<ResourceRef>(corrections.size());
            for (ScoredCorrection c : corrections) {
                ResourceRef r = new ResourceRef();
                r.key = c.getWord();
                r.count = c.getPosition();
                entries.add(r);
            }
        }
        return entries;
    }
    
    /**
     * Reads each context word through the bound holder's model, upper-cases its first letter,
     * builds prefix chains for those words in a scratch hint with the argument 2, and appends the
     * scratch hint's parent, word and root index lists to the given hint. It needs a bound holder,
     * so it is called only when one is set.
     */
    private void addCapitalizedVariants(PredictionHint frame) {       
        List<Word> words = new LinkedList<Word>();
        // The cast treats contextWordIndexes as a list of Integer indexes into the letter trie.
        for (int wIdx : (List<Integer>) frame.contextWordIndexes) {
            String word = languageModel.getModel().getLetterTrie().getWordAt(wIdx);
            words.add(new Word(word.substring(0, 1).toUpperCase() + 
                               word.substring(1, word.length())));
        }
        
        PredictionHint tempFrame = new PredictionHint();
        languageModel.getModel().fillPrefixChains(tempFrame, words, 2);
        
        frame.contextParentWordIndexes.addAll(tempFrame.contextParentWordIndexes);
        frame.contextWordIndexes.addAll(tempFrame.contextWordIndexes);
        frame.contextWordRootIndexes.addAll(tempFrame.contextWordRootIndexes);
    }

    /**
     * Calls reset on the bound holder, if any, then clears the logger and holder fields.
     */
    public final void release() {
        logger = null;
        if (languageModel != null) {
            languageModel.reset();
        }
        languageModel = null;
    }

}
