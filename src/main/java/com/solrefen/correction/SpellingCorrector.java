/*
 * Finds dictionary words one edit away from the typed keys: one deleted key, one inserted letter,
 * one substituted letter, or two adjacent keys swapped. collectCandidates stores the dictionary in
 * the languageModel field, which addSpellingCombinations reads, so that assignment must come
 * before the walk. Edits use lowercase a to z plus apostrophe. They are tried only while the path
 * is still unedited and at a node whose word starts with the first typed character. Results move
 * from a small priority queue into the returned list.
 */
package com.solrefen.correction;

import com.solrefen.prediction.CorrectionType;
import com.solrefen.prediction.ScoredCorrection;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.util.CappedPriorityQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

@SuppressWarnings({"ForLoopReplaceableByForEach","unchecked"})
public final class SpellingCorrector extends BaseResolver {

    BaseTrieModel languageModel;

	@Override
	protected final List collectCandidates(List selectedCharKeys, boolean useWordFrequency) {
		List spellCorrectionCandidates = new LinkedList();
		if (selectedCharKeys.size() < 3) {
			return spellCorrectionCandidates;
		}
		PriorityQueue validCombinations = new CappedPriorityQueue(4, comparator);
		long l = System.currentTimeMillis();
		if (logger.isLoggable()) logger.verbose(getResolverName() + " findValidSpellingCombinations");
		languageModel = getDictionary();
		addSpellingCombinations(selectedCharKeys, 0, 0, validCombinations, CorrectionType.NONE);
		long aftertime = System.currentTimeMillis() - l;
		if (logger.isLoggable())
			logger.verbose(getResolverName() + " " + validCombinations.size() + " combinations found in " + aftertime + " milliseconds");
		while (!validCombinations.isEmpty()) {
			ScoredCorrection correction = (ScoredCorrection) validCombinations.remove();
			// Inserting at index 0 reverses the queue's removal order.
			spellCorrectionCandidates.add(0, correction);
			if (logger.isLoggable()) logger.verbose(getResolverName() + " spellingCorrectionCandidate: " + correction);
		}
		return spellCorrectionCandidates;
	}

	// curChar is the next key position, curNode the trie node reached, and correctionType the edit
	// already made, or NONE. After an edit, a path continues by exact matching only.
	private void addSpellingCombinations(
        List validCharKeys,
        int curChar,
        int curNode,
        PriorityQueue validCombinations,
        CorrectionType correctionType )
    {

        String word = languageModel.getLetterTrie().getWord(curNode);

        // All keys consumed: an edited path on a complete word becomes a candidate, while an
        // unedited path may still append one letter here.
        if (curChar == validCharKeys.size()) {
			// if word is correct so far
			if (languageModel.getLetterTrie().isWordEnd(curNode)) {
				if (correctionType != CorrectionType.NONE)
					addCandidate(validCharKeys, curNode, correctionType, validCombinations);
			}
			if (matchRatio(word, validCharKeys) && correctionType == CorrectionType.NONE)
				addInsertions(validCharKeys, curChar, curNode, validCombinations);
			return;
		}
        if (curChar > validCharKeys.size())
            return;

        // only the first key at this position is tried
        char key[] = (char[]) validCharKeys.get(curChar);
        for (int letterIdx = 0; letterIdx < key.length; letterIdx++) {
            if (letterIdx > 0)
                break;
            char curLetter = key[letterIdx];
            //get the subnode of that letter
            int subnode = languageModel.getLetterTrie().getChild(curNode, curLetter);
            if (subnode != -1) {
                addSpellingCombinations(validCharKeys, curChar + 1, subnode, validCombinations, correctionType);
            }

            if (correctionType == CorrectionType.NONE && matchRatio(word, validCharKeys)) {
                if (curChar > 0)
                    addSpellingCombinations(validCharKeys, curChar + 1, curNode, validCombinations, CorrectionType.DELETE);

                addInsertions(validCharKeys, curChar, curNode, validCombinations);

                //alter (substitute)
                for (char letter : "abcdefghijklmnopqrstuvwxyz'".toCharArray()) {
                    subnode = languageModel.getLetterTrie().getChild(curNode, letter);
                    if (subnode != -1)
                        addSpellingCombinations(validCharKeys, curChar + 1, subnode, validCombinations, CorrectionType.ALTER);
                }
                // No swap at the last position, which has no right neighbour.
                if (curChar >= validCharKeys.size() - 1) {
                    continue;
                }
                //swap (transpose) adjacent letters
                int position2 = curChar + 1;
                // Every key array is copied into a new list, so exchanging positions leaves the
                // caller's list untouched. Example: keys t,e,h at curChar 1 under node "t" become
                // t,h,e, and the walk resumes at the same node.
                List validChars2 = new LinkedList();
                for (int i = 0; i < validCharKeys.size(); i++) {
                    char original[] = (char[]) validCharKeys.get(i);
                    char duplicate[] = new char[original.length];
                    System.arraycopy(validCharKeys.get(i), 0, duplicate, 0, original.length);
                    validChars2.add(duplicate);
                }
                char[] temp = (char[]) validChars2.get(curChar);
                validChars2.set(curChar, (char[]) (validChars2.get(position2)));
                validChars2.set(position2, temp);
                addSpellingCombinations(validChars2, curChar, curNode, validCombinations, CorrectionType.SWAP);
            }
        }
	}
	// True when the node's word is non-empty and starts with the first character of the first key.
	private static boolean matchRatio(String word, List validCharKeys) {
		return word!= null && word.length() > 0 && word.charAt(0) == ((char[])validCharKeys.get(0))[0];
	}

	// Tries each letter as an extra character before key curChar, keeping the same key position
	// with type INSERT.
	private void addInsertions(List validCharKeys, int curChar, int curNode, PriorityQueue validCombinations) {
		BaseTrieModel languageModel = getDictionary();
		for (char letter : "abcdefghijklmnopqrstuvwxyz'".toCharArray()) {
			int subnode = languageModel.getLetterTrie().getChild(curNode, letter);
			if (subnode != -1)
				addSpellingCombinations(validCharKeys, curChar, subnode, validCombinations, CorrectionType.INSERT);
		}
	}

	protected SpellingCorrector() {
		super(null, false);
	}
}
