/*
 * Finds dictionary words reachable from the typed keys by replacing letters with language-defined
 * substitutes. collectCandidates loads the substitute map from the dictionary's language context
 * and walks the trie from the root with addReplacementCombinations. It then moves the
 * non-blacklisted results from a small priority queue into the returned list. Only the first
 * character offered at each key position is used, and a word is reported only if at least one
 * substitution was made.
 */
package com.solrefen.correction;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.prediction.CorrectionType;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.util.CappedPriorityQueue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class ReplaceableSpellingCorrector extends BaseResolver {

    /**
     * Maps a letter to a List of Character substitutes. The field persists between calls, so when
     * the context is null, the map from an earlier call (or null at first) stays in use.
     */
    Map replaceableLetterMap;

    public ReplaceableSpellingCorrector(ClientLogger clientLogger) {
        super(clientLogger, true);
        word = "SPELLING";
    }

    @Override
    protected final List collectCandidates(List selectedCharKeys, boolean useWordFrequency) {
        List spellCorrectionCandidates = new LinkedList();
        // Fewer than three keys return an empty list.
        if (selectedCharKeys.size() < 3) {
            return spellCorrectionCandidates;
        }
        PriorityQueue validCombinations = new CappedPriorityQueue(4, comparator);
        long l = System.currentTimeMillis();
        if (logger.isLoggable()) logger.verbose(getResolverName() + " findValidSpellingCombinations");

        BaseTrieModel languageModel = getDictionary();
        LanguageSpecifics context = languageModel.getContext();
        if (context != null)
            replaceableLetterMap = context.getReplaceable();


        addReplacementCombinations(selectedCharKeys, 0, 0, validCombinations, CorrectionType.NONE);
        long aftertime = System.currentTimeMillis() - l;
        if (logger.isLoggable())
            logger.verbose(getResolverName() + " " + validCombinations.size() + " combinations found in " + aftertime + " milliseconds");
        // Each removed item is inserted at index 0, so the returned list is the reverse of the
        // queue's removal order.
        while (!validCombinations.isEmpty()) {
            ScoredCorrection correction = (ScoredCorrection) validCombinations.remove();
            if (!PredictorSettings.isBlacklisted2(correction.getWord())) {
                spellCorrectionCandidates.add(0, correction);
                if (logger.isLoggable())
                    logger.verbose(getResolverName() + " spellingCorrectionCandidate: " + correction);
            }else{
                if (logger.isLoggable()) logger.verbose(getResolverName() + " " + correction + " is blackListed");
            }
        }
        return spellCorrectionCandidates;
    }

    /**
     * Depth-first walk where curChar is the next key position and curNode the trie node reached.
     * correctionType is kept for exact matches and becomes ALTER after any substitution;
     * substitutions can repeat at later positions.
     */
    private void addReplacementCombinations(
            List validCharKeys,
            int curChar,
            int curNode,
            PriorityQueue validCombinations,
            CorrectionType correctionType) {
        BaseTrieModel languageModel = getDictionary();
        if (curChar == validCharKeys.size()) {
            // Exact spellings still carry NONE and are skipped; only altered paths ending on a
            // complete word become candidates.
            if (languageModel.getLetterTrie().isWordEnd(curNode) && correctionType != CorrectionType.NONE) {
                addCandidate(validCharKeys, curNode, correctionType, validCombinations);
            }
            return;
        }

        if (curChar > validCharKeys.size())
            return;

        char charKeys[] = (char[]) validCharKeys.get(curChar);
        if( charKeys == null ){
            return;
        }

        for (int letterIdx = 0; letterIdx < charKeys.length; letterIdx++) {
            // The break stops after index 0, so only the first alternative of each key is tried.
            if (letterIdx > 0)
                break;
            char curLetter = charKeys[letterIdx];

            //get the subnode of that letter
            int subnode = languageModel.getLetterTrie().getChild(curNode, curLetter);
            if (subnode != -1) {
                addReplacementCombinations(validCharKeys, curChar + 1, subnode, validCombinations, correctionType);
            }
            //alter (substitute)
            if( replaceableLetterMap != null )
            {
                // The char is boxed to a Character key. Example: if 'c' maps to ['k'] and the trie
                // holds "kat", typed c,a,t reaches it with type ALTER.
                List replaceable = (List)replaceableLetterMap.get(curLetter);
                if (logger.isLoggable()) logger.verbose(getResolverName() + " replaceableLetterMap.get(" + curLetter + "): " + replaceable);
                if (replaceable != null) {
                    languageModel = getDictionary();
                    for (Iterator iterator = replaceable.iterator(); iterator.hasNext();) {
                        char letter = ((Character)iterator.next()).charValue();
                        subnode = languageModel.getLetterTrie().getChild(curNode, letter);
                        if (subnode != -1)
                        {
                            addReplacementCombinations(validCharKeys, curChar + 1, subnode, validCombinations, CorrectionType.ALTER);
                        }
                    }
                }
            }

        }


    }

}
