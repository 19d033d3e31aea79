/*
 * Answers next-word queries from two linked tries: a letter trie that turns strings into
 * letter-node indexes and links each full word to a node in a ranked word trie, whose children
 * continue word sequences and carry weights. A caller first builds a PredictionHint with
 * buildResult or buildResultFromWords, which resolves the typed hint and the preceding context
 * words into letter indexes, word-trie roots and context chain nodes. The compute and collect
 * methods then read that hint and return QueryResult lists, where wordCount says how many context
 * words backed each match. Child lookups here use binary search, so word-trie children are
 * expected in alphabetical order, and ranking uses word-trie weights through the two comparators.
 */
package com.solrefen.trie;

import com.solrefen.a.language.Labeled;
import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.a.language.PredictionHint;
import com.solrefen.a.language.QueryResult;
import com.solrefen.a.language.ResourceRef;
import com.solrefen.trie.search.RankedTrie;
import com.solrefen.trie2.TrieLookup;
import com.solrefen.util.CappedPriorityQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * This class implements part of the model behavior used by subclass model classes.
 * This class implements the prediction hint contribution into predictions/corrections. 
 */
public class BaseTrieModel {
	/**
	 * Shared by every instance and returned as the empty result by three methods, so callers must
	 * not add to the lists they get back.
	 */
	protected static final List EMPTY_LIST = new LinkedList();

	protected TrieLookup letterTrie;
	protected RankedTrie wordTrie;
	private LanguageSpecifics context;

	/**
	 * costComparator orders word-trie node indexes by weight; parentCostComparator takes
	 * letter-trie indexes and compares the weights of the word-trie nodes they link to. Both read
	 * the tries through this model's getters at compare time, so they follow later setter calls.
	 */
	protected final Comparator costComparator;
	protected final Comparator parentCostComparator;

	public BaseTrieModel(TrieLookup letterTrie, RankedTrie wordTrie) {
		this(letterTrie, wordTrie, null);
	}

	public BaseTrieModel(TrieLookup letterTrie, RankedTrie wordTrie,
			LanguageSpecifics context) {
		this.letterTrie = letterTrie;
		this.wordTrie = wordTrie;
		this.context = context;

		this.costComparator = new NodeCostComparator(this);
		this.parentCostComparator = new ParentCostComparator(this);
	}

	/**
	 * The lists are stored as given; computeSuggestions reads the root and word lists pairwise, so
	 * they must be the same length and in the same order.
	 */
	public final PredictionHint buildResult(Labeled hintWord, List contextWordIndexes,
			List contextWordRootIndexes, List contextWordParentIndexes) {
		PredictionHint result = new PredictionHint();

		fillWordInfo(result, hintWord);

		result.contextWordIndexes = contextWordIndexes;
		result.contextWordRootIndexes = contextWordRootIndexes;
		result.contextParentWordIndexes = contextWordParentIndexes;

		return result;
	}

	/**
	 * Resolves the hint, then derives all three context lists from the tail of the word list.
	 */
	public final PredictionHint buildResultFromWords(Labeled hintWord,
			List words, int contextLength) {
		PredictionHint result = new PredictionHint();

		fillWordInfo(result, hintWord);

		fillPrefixChains(result, words, contextLength);

		return result;
	}

	/**
	 * An absent or empty hint leaves hintString unset and both indexes at -1, which makes
	 * computeSuggestions return the empty list. locate may match a partial word, so
	 * hintPrefixIndex can point inside a word and hintWordRootIndex is whatever that letter node
	 * links to.
	 */
	private void fillWordInfo(PredictionHint result, Labeled hintWord) {
		if (hintWord == null || hintWord.getLabel().length() == 0) {
			result.hintPrefixIndex = -1;
			result.hintWordRootIndex = -1;
		} else {
			result.hintString = hintWord.getLabel();
			result.hintPrefixIndex = letterTrie.locate(result.hintString);	
			if (result.hintPrefixIndex != -1) {
				result.hintWordRootIndex = letterTrie.getLink(result.hintPrefixIndex);
			} else {
				result.hintWordRootIndex = -1;
			}
		}
	}

	/**
	 * Fills the context lists from at most contextLength trailing words; lookups stop at the first
	 * word the letter trie does not know, so only the unbroken run nearest the end is kept.
	 */
	public final void fillPrefixChains(PredictionHint result, List words, int contextLength) {
		result.contextWordIndexes = new ArrayList(contextLength);
		result.contextWordRootIndexes = new ArrayList(contextLength);

		// take at most contextLength words, counting back from the last one
		int lastWordIndex = words.size() - 1;
		// Example: words [x, b, c] with contextLength 2 gives sliceEndIndex 1, so c and then b are
		// looked up, and prepending leaves the lists in sentence order [b, c]. A contextLength of
		// 0 or an empty word list gives -1 and empty lists.
		int sliceEndIndex = (contextLength - 1) > lastWordIndex ? lastWordIndex : contextLength - 1;

		// step over the words in reverse order (last word, then second to last, etc...) 
		for (int i = 0; i <= sliceEndIndex; i++) {
			String contextString = ((Labeled) words.get(lastWordIndex - i)).getLabel();

			// Unlike locate for the hint, findWord needs a full word; the letter index it returns
			// is later turned back into the word's string to name child steps.
			int contextIndex = letterTrie.findWord(contextString);

			if (contextIndex == -1) {
				// no further context available
				break;
			}

			result.contextWordIndexes.add(0, Integer.valueOf(contextIndex));

			// full word matched, grab word index and store 
			int contextRootIndex = letterTrie.getLink(contextIndex);
			result.contextWordRootIndexes.add(0, Integer.valueOf(contextRootIndex));
		}

		int parentCount = result.contextWordRootIndexes.size();
		result.contextParentWordIndexes = new ArrayList(parentCount); 

		// trace down the most recent prior word first, building the full
		// chain of each prior word added as returned
		for (int i = parentCount-1; i >= 0; i--) {
			// Start at the word's own root and descend through each later context word: for [b, c]
			// the pass for c keeps c's root, and the pass for b walks from b's root to child c,
			// giving the node of the sequence b c.
			int wordIndex = ((Integer) result.contextWordRootIndexes.get(i)).intValue();
			for (int contextLimit = i+1; contextLimit < parentCount && wordIndex != -1; contextLimit++) {
				int contextIndex = ((Integer)result.contextWordIndexes.get(contextLimit)).intValue();
				wordIndex = findChildByChar(wordIndex, contextIndex);
			}

			// Chains are built shortest first, so stopping here keeps every shorter chain already
			// found and drops only longer ones.
			if (wordIndex == -1) {
				// word sequence not found in dictionary
				break;
			}

			// Prepending leaves the longest chain at index 0 and the last word alone at the end,
			// which callers turn into wordCount values from the list size down to 1.
			result.contextParentWordIndexes.add(0, Integer.valueOf(wordIndex));
		}
	}

	public final List computeSuggestions(PredictionHint context) {
		List suggestionList;

		// Without a root for the hint nothing can be scored, so the shared empty list is returned.
		if (context.hintWordRootIndex != -1) {
			int prefixCount = context.contextWordRootIndexes.size();
			// Both arrays hold the context words followed by the hint: prefixes holds word-trie
			// roots to start from, and roots holds letter indexes whose strings name each step
			// down.
			int[] prefixes = new int[prefixCount + 1];
			int[] roots = new int[prefixCount + 1];

			for (int i = 0; i < prefixCount; i++) {
				prefixes[i] = ((Integer) context.contextWordRootIndexes.get(i)).intValue();
				roots[i] = ((Integer) context.contextWordIndexes.get(i)).intValue();
			}

			prefixes[prefixCount] = context.hintWordRootIndex;
			roots[prefixCount] = context.hintPrefixIndex;

			suggestionList = new ArrayList(prefixCount + 1);

			for (int i = 0; i < prefixes.length; i++) {
				// Each start i walks to the node of the sequence from word i through the hint; for
				// context [b, c] and hint d this yields b c d with wordCount 2, c d with 1 and d
				// alone with 0.
				int foundIndex = prefixes[i];
				for (int nextChar = i + 1; nextChar < roots.length && foundIndex != -1; nextChar++) {
					foundIndex = findChildByChar(foundIndex, roots[nextChar]);
				}

				// Starts whose chain breaks are skipped; prepending the rest orders the list by
				// rising wordCount.
				if (foundIndex != -1) {
					QueryResult currentResult = new QueryResult();
					currentResult.word = context.hintString;
					currentResult.wordCount = prefixes.length - i - 1;
					currentResult.weight = wordTrie.getWeight(foundIndex);
					suggestionList.add(0, currentResult);
				}
			}
		} else {
			suggestionList = EMPTY_LIST;
		}

		return suggestionList;
	}

	/**
	 * Each important word is scored under every context chain that has it as a child, with
	 * wordCount equal to that chain's length, and then once on its own with wordCount 0. Its count
	 * is used as a letter-trie index, and -1 there drops only the context-free entry.
	 */
	public final List computeCorrections(PredictionHint context, List importantWords) {
		List correctionList;

		if (!importantWords.isEmpty()) {
			correctionList = new LinkedList();

			for (Iterator wordIterator = importantWords.iterator(); wordIterator.hasNext(); ) {
				ResourceRef importantWord = (ResourceRef) wordIterator.next();

				for (int prefixIndex = 0; prefixIndex < context.contextParentWordIndexes.size(); prefixIndex++) {
					int prefixNode = ((Integer) context.contextParentWordIndexes.get(prefixIndex)).intValue();

					int childIndex = findChild(prefixNode, importantWord.key);
					if (childIndex != -1) {
						QueryResult correction = new QueryResult();
						correction.word = importantWord.key;
						correction.wordCount = context.contextParentWordIndexes.size() - prefixIndex;
						correction.weight = wordTrie.getWeight(childIndex);
						correctionList.add(correction);
					}
				}

				// add the word with its own weight, without any context
				QueryResult correction = new QueryResult();
				correction.word = importantWord.key;
				correction.wordCount = 0;

				if (importantWord.count != -1) {
					int wordIndex = letterTrie.getLink(importantWord.count);
					correction.weight = wordTrie.getWeight(wordIndex);
					correctionList.add(correction);
				}
			}
		} else {
			correctionList = EMPTY_LIST;
		}

		return correctionList;
	}

	/**
	 * Gathers the top children under every context chain, longest chain first, asking
	 * getTopChildren for completionCount nodes per chain; a completionCount of 0 or less returns
	 * an empty list, and nodes with no word index are skipped.
	 */
	public final List collectTopCompletions(PredictionHint context, int completionCount) {
		List knownCompletions = new LinkedList();

		for (int i = 0; completionCount > 0 &&  i < context.contextParentWordIndexes.size(); i++) {
			for (Iterator childIterator = wordTrie.getTopChildren(((Integer) context.contextParentWordIndexes.get(i)).intValue(), completionCount).iterator(); childIterator.hasNext(); ) {
				int listWordIndex = ((Integer) childIterator.next()).intValue();
				QueryResult listWord = new QueryResult();
				int listWordStore = wordTrie.getWordIndex(listWordIndex);
				if (listWordStore != -1) {
					listWord.word = letterTrie.getWord(listWordStore);
					listWord.wordCount = context.contextParentWordIndexes.size() - i;
					listWord.weight = wordTrie.getWeight(listWordIndex);
					knownCompletions.add(listWord);
				}
			}
		}

		return knownCompletions;
	}

	/**
	 * For each completion prefix, collects words below every context chain that start with it,
	 * with contextLength passed as the queue size, then tops up from the letter trie with
	 * context-free words under the prefix.
	 */
	public final List collectCompletions(PredictionHint context, List completionList,
			int contextLength) {
		List knownCompletions;

		if (!completionList.isEmpty()) {
			knownCompletions = new LinkedList();

			for (Iterator wordIterator = completionList.iterator(); wordIterator.hasNext(); ) {

				ResourceRef completionWord = (ResourceRef) wordIterator.next();
				int hits = 0;
				for (int i = 0; i < context.contextParentWordIndexes.size(); i++) {
					int parentIndex = ((Integer) context.contextParentWordIndexes.get(i)).intValue();
					for (Iterator childIterator = findWordsWithPrefix(parentIndex, completionWord.key, contextLength).iterator(); childIterator.hasNext(); ) {
						int listWordIndex = ((Integer) childIterator.next()).intValue();
						QueryResult listWord = new QueryResult();
						int listWordStore = wordTrie.getWordIndex(listWordIndex);
						if (listWordStore != -1) {
							listWord.word = letterTrie.getWord(listWordStore);
							listWord.wordCount = context.contextParentWordIndexes.size() - i;
							listWord.weight = wordTrie.getWeight(listWordIndex);
							knownCompletions.add(listWord);
							hits++;
						}
					}
				}

				// fill up with the best words below the completion prefix, without any context
				if (hits < contextLength && completionWord.count != -1) {
					// hits counts matches over all chains together, so the top-up only fills what
					// the chains left: with contextLength 5 and 3 hits, collectBestIds is asked
					// for 2 more.
					for (Iterator bestIterator = collectBestIds(completionWord, contextLength - hits).iterator(); bestIterator.hasNext();) {
						int wordIndex = ((Integer) bestIterator.next()).intValue();

						QueryResult listWord = new QueryResult();
						listWord.word = letterTrie.getWord(wordIndex);
						listWord.wordCount = 0;
						// Top-up entries are letter indexes, so the weight comes from the
						// word-trie node that letter node links to.
						listWord.weight = wordTrie.getWeight(letterTrie.getLink(wordIndex));
						knownCompletions.add(listWord);
					}
				}
			}
		} else {
			knownCompletions = EMPTY_LIST;
		}

		return knownCompletions;
	}

	/**
	 * Binary search finds any child whose word starts with prefix; in sorted children all such
	 * words form one run, which is then widened both ways from that hit while staying inside the
	 * parent's child range. A parent with no children gives an empty range and an empty list.
	 */
	protected List findWordsWithPrefix(int rootIndex, String prefix, int count) {
		PriorityQueue sortedSlice = new CappedPriorityQueue(count, costComparator);

		// do a binary search since the children are stored in alpha order
		int firstChild = wordTrie.getFirstChild(rootIndex);
		int lastChild = wordTrie.getChildCount(rootIndex) + firstChild - 1;
		int startIndex = firstChild;
		int endIndex = lastChild;
		int middleIndex = -1;

		int nodeCount = 0;
		while (startIndex <= endIndex && nodeCount++ < 65536) {
			middleIndex = (startIndex + endIndex) / 2;

			if (letterTrie.getWord(wordTrie.getWordIndex(middleIndex)).startsWith(prefix)) {
				break;
			}
			
			// determine which subarray to search
			if (letterTrie.getWord(wordTrie.getWordIndex(middleIndex)).compareTo(prefix) < 0) {
				// change min index to search upper subarray
				startIndex = middleIndex + 1;
			} else {
				// change max index to search lower subarray
				endIndex = middleIndex - 1;
			}
			
			// Reset on every miss so that leaving the loop without a break reads as not found.
			middleIndex = -1;
		}

		if (middleIndex != -1) {
			// found one, now go up and down the array to add those that also 
			// start with the prefix until iterator leaves the children of the supplied node.
			sortedSlice.add(middleIndex);

			for (int index = middleIndex - 1; index >= firstChild
					&& letterTrie.getWord(wordTrie.getWordIndex(index))
							.startsWith(prefix); index--) {
				sortedSlice.add(index);
			}

			for (int index = middleIndex + 1; index <= lastChild
					&& letterTrie.getWord(wordTrie.getWordIndex(index))
							.startsWith(prefix); index++) {
				sortedSlice.add(index);
			}
		}

		// The queue head is the lowest weight under costComparator, so draining it while
		// prepending yields the highest weight first.
		List list = new ArrayList(sortedSlice.size());
		while (!sortedSlice.isEmpty()) {
			list.add(0, sortedSlice.remove());
		}

		return list;
	}

	/**
	 * letter is a letter-trie index; its string is the name searched for among the children.
	 */
	private int findChildByChar(int index, int letter) {
		return findChild(index, letterTrie.getWord(letter));
	}

	/**
	 * Exact-match binary search over the children of rootIndex, returning the matching word-trie
	 * node index or -1.
	 */
	protected int findChild(int rootIndex, String pattern) {
		// do a binary search since the children are stored in alpha order
		int startIndex = wordTrie.getFirstChild(rootIndex);
		int endIndex = wordTrie.getChildCount(rootIndex) + startIndex - 1;

		int nodeCount = 0;
		while (startIndex <= endIndex && nodeCount++ < 65536) {
			int middleIndex = (startIndex + endIndex) / 2;
			String siblingName = letterTrie.getWord(wordTrie.getWordIndex(middleIndex));
			// found an exact match
			if (siblingName.equals(pattern)) {
				return middleIndex;
			}

			// determine which subarray to search
			if (siblingName.compareTo(pattern) < 0) {
				// change min index to search upper subarray
				startIndex = middleIndex + 1;
			} else {
				// change max index to search lower subarray
				endIndex = middleIndex - 1;
			}
		}

		return -1;
	}

	/**
	 * Gathers word-end letter nodes under idInfo.count, ranked by the weight of their linked
	 * word-trie nodes with count as the queue size, and returns them highest weight first.
	 */
	private List collectBestIds(ResourceRef idInfo, int count) {
		PriorityQueue sortedSlice = new CappedPriorityQueue(count,
				parentCostComparator);

		collectDescendants(idInfo.count, sortedSlice, 0);

		List list = new ArrayList(sortedSlice.size());
		while (!sortedSlice.isEmpty()) {
			list.add(0, sortedSlice.remove());
		}

		return list;
	}
	
	/**
	 * Depth-first walk over each letter node's contiguous child range, adding every word end;
	 * children are visited only while depthLimit is below 30, so nodes down to 30 levels under the
	 * start are checked.
	 */
	protected void collectDescendants(int from, PriorityQueue sortedSlice,
			int depthLimit) {
		if (letterTrie.isWordEnd(from)) {
			sortedSlice.add(from);
		}

		int nextCharIndex = letterTrie.getFirstChild(from);
		int nextCharEnd = letterTrie.getChildCount(from) + nextCharIndex - 1;

		if (depthLimit < 30) {
			// check all children of the node while below the depth limit
			while (nextCharIndex <= nextCharEnd) {
				collectDescendants(nextCharIndex, sortedSlice, depthLimit + 1);

				nextCharIndex++;
			}
		}
	}

	public LanguageSpecifics getContext() {
		return context;
	}

	public TrieLookup getLetterTrie() {
		return letterTrie;
	}

	public RankedTrie getWordTrie() {
		return wordTrie;
	}

	public final void setContext(LanguageSpecifics context) {
		this.context = context;
	}

	public void setLetterTrie(TrieLookup letterTrie) {
		this.letterTrie = letterTrie;
	}

	public void setWordTrie(RankedTrie wordTrie) {
		this.wordTrie = wordTrie;
	}

	/**
	 * Closes and drops the word trie and drops the context but keeps the letter trie; methods that
	 * read wordTrie need setWordTrie again before use.
	 */
	public final void release() {
		context = null;

		if (wordTrie != null) {
			wordTrie.close();
		}
		wordTrie = null;
	}

	/**
	 * Returns null here; the method is not final, so subclasses can supply a name.
	 */
	public String getLocaleName() {
		return null;
	}
}
