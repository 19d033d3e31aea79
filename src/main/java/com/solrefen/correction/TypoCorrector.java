/*
 * Finds words formed by picking one alternative character at each key position, considering more
 * alternatives until enough results exist. collectCandidates may rewrite the first position's
 * alternatives, then runs findTypoCombinations with a cutoff on alternatives per position.
 * Wherever alternatives were left out, it records TypoState markers. Each later round raises the
 * cutoff by one, up to 6, resumes only from those markers, and stops early once the queue holds 4
 * items. Non-blacklisted results are appended in queue removal order.
 */
package com.solrefen.correction;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.prediction.CorrectionType;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.util.CappedPriorityQueue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

@SuppressWarnings("ForLoopReplaceableByForEach")
public final class TypoCorrector extends BaseResolver {

	public TypoCorrector(ClientLogger clientLogger, boolean lmEnabled) {
		super(clientLogger, lmEnabled);
        word = "TYPO";
	}

	@Override
	protected final List collectCandidates(List inputCharKeys, boolean useWordFrequency) {
		List typoCorrectionCandidates = new LinkedList();

		PriorityQueue validCombinations = new CappedPriorityQueue(4, comparator);
        long startTime = System.currentTimeMillis();
        // Cutoff on alternatives per position for the first pass; it becomes 5 when
        // useWordFrequency is set.
        int initialSavedChars = 4;
        if(useWordFrequency){
            if (logger.isLoggable()) {
                for (int i = 0; i < inputCharKeys.size(); i++)
                    logger.verbose(getResolverName() + "  hintKeysA:" + String.valueOf((char[]) inputCharKeys.get(i)));
            }
            initialSavedChars = 5;
            // put the upper- and lower-case form of the first letter in the first two key positions
            if (inputCharKeys.size() > 0)
            {
                char[] firstKeys = (char[])inputCharKeys.get(0);
                if (firstKeys.length > 0)
                {
                    StringBuilder newFirstKeys = new StringBuilder(firstKeys.length+1);
                    newFirstKeys.append(Character.toUpperCase(firstKeys[0]));
                    newFirstKeys.append(Character.toLowerCase(firstKeys[0])) ;
                    // the remaining keys follow as they were
                    for(int i = 1; i < firstKeys.length;i++) {
                        newFirstKeys.append(firstKeys[i]);
                    }
                    inputCharKeys.remove(0);
                    inputCharKeys.add(0, newFirstKeys.toString().toCharArray());
                    if (logger.isLoggable()) {
                        for (int i = 0; i < inputCharKeys.size(); i++)
                            logger.verbose(getResolverName() + "  hintKeysB:" + String.valueOf((char[]) inputCharKeys.get(i)));
                    }

                }
            }

        }

		// HashSets, so resume points that are equal as TypoStates are stored once.
		Set savedStates = new HashSet();
		Set nextSavedStates = new HashSet();

		findTypoCombinations(inputCharKeys, initialSavedChars, validCombinations, CorrectionType.TYPO, new TypoState(this, 0, 0, 0), savedStates);
		// Starting at 4, the rounds use cutoffs 5 and 6; starting at 5, only 6 is left.
		for (int cutOff = initialSavedChars + 1; cutOff <= 6; cutOff++) {
			if (validCombinations.size() >= 4)
				break;
			nextSavedStates.clear();
			for (Iterator it = savedStates.iterator(); it.hasNext();) {
				TypoState typoState = (TypoState) it.next();
				findTypoCombinations(inputCharKeys, cutOff, validCombinations, CorrectionType.TYPO, typoState, nextSavedStates);
			}

			savedStates.clear();
			savedStates.addAll(nextSavedStates);
		}
		if (logger.isLoggable()) logger.verbose(getResolverName() + " " + validCombinations.size() + " combinations found in " +
             (System.currentTimeMillis() - startTime) + " milliseconds");
		while (!validCombinations.isEmpty()) {
			ScoredCorrection correction = (ScoredCorrection) validCombinations.remove();
			if (!PredictorSettings.isBlacklisted2(correction.getWord())){
				// Appended, not prepended, so this list keeps the queue's removal order.
				typoCorrectionCandidates.add(correction);
				if (logger.isLoggable()) logger.verbose(getResolverName() + " typoCorrectionCandidate: " + correction);
			}else{
                if (logger.isLoggable()) logger.verbose(getResolverName() + " " + correction + " is blackListed");
            }
		}
		return typoCorrectionCandidates;
	}

	/**
	 * charKeyCutOff caps the alternative index at each position, and typoState supplies the key
	 * position, the first alternative index to try and the trie node. Each match recurses to the
	 * next position from alternative 0. Every complete word reached after the last key is added as
	 * TYPO, whatever correctionType says.
	 */
	private void findTypoCombinations(List inputCharKeys,
			int charKeyCutOff,
			PriorityQueue validCombinations,
            CorrectionType correctionType,
			TypoState typoState,
			Set savedStates) {
		int listIndex = typoState.listIndex;
		int charIndex = typoState.charIndex;
		int nodeIndex = typoState.nodeIndex;

		BaseTrieModel languageModel = getDictionary();
		if (listIndex == inputCharKeys.size()) {
			if (languageModel.getLetterTrie().isWordEnd(nodeIndex)) // if word is correct so far
				addCandidate(inputCharKeys, nodeIndex, CorrectionType.TYPO, validCombinations);
			return;
		}
		char charKeys[] = (char[]) inputCharKeys.get(listIndex);
		if (charKeys == null) {
			return;
		}
		for (int numCharKeys = charKeys.length; charIndex < numCharKeys && charIndex < charKeyCutOff; charIndex++) {
			char curLetter = charKeys[charIndex];
			int subnode = languageModel.getLetterTrie().getChild(nodeIndex, curLetter);
			if (subnode != -1)
				// matched, go on...
				findTypoCombinations(inputCharKeys, charKeyCutOff, validCombinations, correctionType, new TypoState(this, listIndex + 1, 0, subnode), savedStates);
			// Example: with cutoff 4 and 6 alternatives, indices 0 to 3 are tried, then a state at
			// index 4 is saved for the next round.
			if (charIndex == charKeyCutOff - 1 && numCharKeys > charKeyCutOff)
				// more alternatives remain past the limit, save where to continue later
				savedStates.add(new TypoState(this, listIndex, charIndex + 1, nodeIndex));
		}
	}

}
