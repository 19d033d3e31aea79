/*
 * Finds dictionary words that the typed keys would spell if one apostrophe were inserted near the
 * end of the word. It also rewrites lowercase English "I" contractions in suggestions.
 * collectCandidates runs the trie walk in addApostropheCombinations, which follows only the first
 * character offered at each key position and gathers matches in a small priority queue. It then
 * drops blacklisted words. For Hebrew the walk may insert a double quote instead of an apostrophe.
 */
package com.solrefen.correction;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.prediction.Word;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.CorrectionType;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.util.CappedPriorityQueue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public final class ApostropheCorrector extends BaseResolver {
    public ApostropheCorrector(ClientLogger clientLogger) {
        super(clientLogger, true);
        word = "APOSTROPHE";
    }

    /** @noinspection UnusedDeclaration*/
    @Override
    protected final List collectCandidates(List selectedCharKeys, boolean useWordFrequency) {
        List apostropheCorrectionCandidates = new LinkedList();
        // Fewer than two keys return an empty list without touching the dictionary.
        if (selectedCharKeys.size() < 2) {
            return apostropheCorrectionCandidates;
        }
        BaseTrieModel languageModel = getDictionary();

        if (languageModel == null) {
            logger.verbose(getResolverName() + " languageModel is null");
            return apostropheCorrectionCandidates;
        }
        // Queue built with size 4 and the inherited comparator; addCandidate fills it during the
        // walk.
        PriorityQueue validCombinations = new CappedPriorityQueue(4, comparator);
        long l = System.currentTimeMillis();
        if (logger.isLoggable()) logger.verbose(getResolverName() + " findValidCombinations");
        addApostropheCombinations(selectedCharKeys, 0, 0, validCombinations, CorrectionType.NONE, languageModel);
        long aftertime = System.currentTimeMillis() - l;
        if (logger.isLoggable()) {
            logger.verbose(getResolverName() + " " + validCombinations.size() + " combinations found in " + aftertime + " milliseconds");
        }

        // Each item removed from the queue is inserted at index 0, so the returned list runs in
        // the reverse of the queue's removal order.
        while (!validCombinations.isEmpty()) {
            ScoredCorrection correction = (ScoredCorrection) validCombinations.remove();
            if (!PredictorSettings.isBlacklisted2(correction.getWord())) {
                apostropheCorrectionCandidates.add(0, correction);
                if (logger.isLoggable()) logger.verbose(getResolverName() + " apostropheCorrectionCandidate: " + correction);
            } else {
                if (logger.isLoggable()) logger.verbose(getResolverName() + " " + correction + " is blackListed");
            }
        }

        return  apostropheCorrectionCandidates;
    }
    /**
     * curChar is the next key position and curNode the trie node reached so far. correctionType
     * becomes INSERT once a mark has been taken, which allows at most one insertion per path; the
     * loop exists only to rerun for the Hebrew branch.
     */
    private void addApostropheCombinations(List selectedCharKeys, int curChar, int curNode, PriorityQueue validCombinations, CorrectionType correctionType, BaseTrieModel languageModel ) {
        while (true) {

            String word = languageModel.getLetterTrie().getWord(curNode);
            // All keys consumed: only paths that used an insertion and end on a complete word are
            // reported, always tagged APOSTROPHE, so an exact match adds nothing.
            if (curChar == selectedCharKeys.size()) {
                // if word is correct so far
                if (languageModel.getLetterTrie().isWordEnd(curNode)) {
                    if (correctionType != CorrectionType.NONE)
                        addCandidate(selectedCharKeys, curNode, CorrectionType.APOSTROPHE, validCombinations);
                }
                return;
            }
            if (curChar > selectedCharKeys.size())
                return;
            char[] charKeys = (char[]) selectedCharKeys.get(curChar);
            if (charKeys == null) {
                return;
            }
            char curLetter = charKeys[0];
            int subnode = languageModel.getLetterTrie().getChild(curNode, curLetter);
            if (subnode != -1) {
                addApostropheCombinations(selectedCharKeys, curChar + 1, subnode, validCombinations, correctionType, languageModel);
            }

            // After an insertion the remaining keys must match exactly.
            if (correctionType != CorrectionType.NONE)
                return;
            // Insertion is only tried below a node whose word starts with the first key's first
            // character.
            boolean nodematchRatio = (word!= null && word.length() > 0 && word.charAt(0) == ((char[])selectedCharKeys.get(0))[0]);
            if (!nodematchRatio)
                return;

            // Limits insertion to the last three key positions; with 6 keys only curChar 3, 4 and
            // 5 pass.
            if (curChar < selectedCharKeys.size() - 3) {
                return;
            }
            // The apostrophe consumes no key, so curChar stays and only the node moves. Example:
            // keys d,o,n,t reach node "don" at curChar 3, take the apostrophe, then match t for
            // "don't".
            int apsInserted = languageModel.getLetterTrie().getChild(curNode, '\'');
            if (apsInserted != -1) {
                addApostropheCombinations(selectedCharKeys, curChar, apsInserted, validCombinations, CorrectionType.INSERT, languageModel);

            }

            // In Hebrew, a double quote child is also tried by looping with curNode set to it and
            // correctionType INSERT.
            String name = LanguageManager.getInstance().getCurrentLanguage();
            if (!name.equals("he"))
                return;

            curNode = languageModel.getLetterTrie().getChild(curNode, '"');
            if (curNode == -1)
                return;
            correctionType = CorrectionType.INSERT;
        }
    }

    @Override
    public final List filterCandidates(List suggestions, List inputWordChars) {
        // For English, only i'm, i'd, i've and i'll become new capitalized words with the same
        // rank; everything else is copied unchanged before the inherited filter runs.
        List result = new LinkedList();
        String name = LanguageManager.getInstance().getCurrentLanguage();
        if (name.equals("en")) {
            for (Iterator iterator = suggestions.iterator(); iterator.hasNext();) {
                RankedWord rankedWord = (RankedWord)iterator.next();
                if (rankedWord.getText().equals("i'm")) {
                    RankedWord n = new RankedWord(new Word("I'm"),rankedWord.getRank());
                    result.add(n);

                }else if (rankedWord.getText().equals("i'd")) {
                    RankedWord n = new RankedWord(new Word("I'd"),rankedWord.getRank());
                    result.add(n);

                }else if (rankedWord.getText().equals("i've")) {
                    RankedWord n = new RankedWord(new Word("I've"),rankedWord.getRank());
                    result.add(n);
                }else if (rankedWord.getText().equals("i'll")) {
                    RankedWord n = new RankedWord(new Word("I'll"),rankedWord.getRank());
                    result.add(n);
                }else {
                result.add(rankedWord);}
            }
        } else {
            for (Iterator iterator = suggestions.iterator(); iterator.hasNext();) {
                RankedWord rankedWord = (RankedWord)iterator.next();
                result.add(rankedWord);
            }
        }
        return super.filterCandidates(result, inputWordChars);
    }

}
