/*
 * Makes the trie model writable: words and word sequences are recorded into an editable letter
 * trie and a weighted word trie, and the inherited lookups are replaced by walks along sibling
 * links that end at -1 instead of searches over contiguous child ranges. Two small caches map
 * recently recorded word labels to their letter index and their word-trie node, so findPairNode
 * and findTripleNode can skip trie lookups. The typed fields mirror the base fields, so the
 * overridden setters check the type and replace both. clear and setLetterTrie rebuild the caches,
 * since cached indexes only mean something for the trie that produced them.
 */
package com.solrefen.trie;

import com.solrefen.a.language.Labeled;
import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.a.storage.ByteStore;
import com.solrefen.a.storage.StoreException;
import com.solrefen.a.storage.StoreTransfer;
import com.solrefen.trie.lookup.WordLookup;
import com.solrefen.trie.search.RankedTrie;
import com.solrefen.trie.sorted.WeightedLetterTrie;
import com.solrefen.trie2.TrieLookup;
import com.solrefen.util.CappedPriorityQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class EditableTrieModel extends BaseTrieModel implements StoreTransfer {
	/**
	 * The same objects as the base letterTrie and wordTrie, held with their editable types; the
	 * overridden setters keep the two in step.
	 */
	private WordLookup editableLetters;
	private WeightedLetterTrie editableWords;

	private CharNodeCache letterCache;
	private WordIndexCache indexCache;

	public EditableTrieModel(WordLookup letterTrie,
			WeightedLetterTrie wordTrie) {
		super(letterTrie, wordTrie, null);

		this.editableLetters = letterTrie;
		this.editableWords = wordTrie;

		this.letterCache = new CharNodeCache(editableLetters);
		this.indexCache = new WordIndexCache(editableLetters);
	}

	@Override
	public final LanguageSpecifics getContext() {
		return super.getContext();
	}

	public final WordLookup getEditableLetters() {
		return (WordLookup) super.getLetterTrie();
	}

	public final WeightedLetterTrie getEditableWords() {
		return (WeightedLetterTrie) super.getWordTrie();
	}

	/**
	 * Every child is tested in sibling order; the walk ends at -1, at the first child with no word
	 * index, or after 65536 steps, and the result is ordered highest weight first.
	 */
	@Override
	protected final List findWordsWithPrefix(int rootIndex, String prefix, int count) {
		PriorityQueue sortedSlice = new CappedPriorityQueue(count, costComparator);

		int index = editableWords.getFirstChild(rootIndex);
		int iterCount = 0;
		while (index != -1 && iterCount++ < 65536) {
			int wordIndex = editableWords.getWordIndex(index);
			if (wordIndex == -1) {
				break;
			}

			String siblingName = editableLetters.getWord(wordIndex);
			if (siblingName.startsWith(prefix)) {
				sortedSlice.add(index);
			}

			index = editableWords.getNextSibling(index);
		}

		List list = new ArrayList(sortedSlice.size());
		while (!sortedSlice.isEmpty()) {
			list.add(0, sortedSlice.remove());
		}

		return list;
	}

	/**
	 * Linear scan for an exact name match with the same stop rules as findWordsWithPrefix,
	 * returning the node index or -1.
	 */
	@Override
	protected final int findChild(int rootIndex, String pattern) {
		int index = editableWords.getFirstChild(rootIndex);
		int iterCount = 0;
		while (index != -1 && iterCount++ < 65536) {
			int wordIndex = editableWords.getWordIndex(index);
			if (wordIndex == -1) {
				break;
			}

			String siblingName = editableLetters.getWord(wordIndex);
			if (siblingName.equals(pattern)) {
				return index;
			}

			index = editableWords.getNextSibling(index);
		}

		return -1;
	}

	@Override
	protected final void collectDescendants(int from, PriorityQueue sortedSlice,
			int depthLimit) {
		if (editableLetters.isWordEnd(from)) {
			sortedSlice.add(from);
		}

		int nextCharIndex = editableLetters.getFirstChild(from);
		if (depthLimit < 30) {
			// check all possible branches up to the sibling limit
			int siblingCount = 0;
			// The pre-increment lets at most 99 children of one node be visited, on top of the
			// depth limit of 30 levels.
			while (nextCharIndex != -1 && ++siblingCount < 100) {
				collectDescendants(nextCharIndex, sortedSlice, depthLimit + 1);

				nextCharIndex = editableLetters.getNextSibling(nextCharIndex);
			}
		}
	}

	/**
	 * Adds the word if needed, makes sure it has a word-trie node, and adds count to that node's
	 * weight, returning the node or -1. A link of 0 marks a word with no node yet. Example: a word
	 * at weight 4 recorded with count 2 ends at 6.
	 */
	public final int recordWordUsage(Labeled word, int count) {
		int index;
		int wordIndex = editableLetters.addWord(word.getLabel());
		if (isMissing(wordIndex)) {
			index = -1;
		} else {
			index = editableLetters.getLink(wordIndex);
			if (index == 0) {
				// need to add data index
				index = editableWords.allocateNode(0);
				if (isMissing(index)) {
					return -1;
				}
				editableLetters.setLink(wordIndex, index);
			}

			// Caching happens only here, so the pair and triple lookups find cached indexes just
			// for words recorded through this method.
			letterCache.put(word.getLabel(), wordIndex);
			indexCache.put(word.getLabel(), index);

			// increment weight
			int weight = editableWords.getWeight(index);
			editableWords.setWeight(index, weight + count);
		}

		return index;
	}

	/**
	 * Resolves lead to its word-trie node, from indexCache or the letter trie, and follow to its
	 * letter index, from letterCache or findWord, then finds or adds follow as a child of lead's
	 * node with the flag true; -1 if any step fails.
	 */
	public final int findPairNode(Labeled lead, Labeled follow, int limit) {
		int index;
		Integer firstIndex = indexCache.get(lead.getLabel());
		if (firstIndex == null) {
			firstIndex = editableLetters.nextWordIndex(lead.getLabel());
		}
		if (isMissing(firstIndex)) {
			index = -1;
		} else {
			// search for child following the supplied word (lead to follow)
			Integer followIndex = letterCache.get(follow.getLabel());

			if (followIndex == null) {
				followIndex = editableLetters.findWord(follow.getLabel());
			}
			if (isMissing(followIndex)) {
				index = -1;
			} else {
				index = editableWords.findOrAddChild(firstIndex, followIndex, true, limit);
			}
		}

		return index;
	}

	/**
	 * Like findPairNode with one more hop: the hop from first to second passes false, and only the
	 * final hop to third passes true.
	 */
	public final int findTripleNode(Labeled first, Labeled second, Labeled third, int limit) {
		int index;
		Integer firstIndex = indexCache.get(first.getLabel());
		if (firstIndex == null) {
			firstIndex = editableLetters.nextWordIndex(first.getLabel());
		}

		if (isMissing(firstIndex)) {
			index = -1;
		} else {
			// search for child following the supplied word (first to second)
			Integer secondIndex = letterCache.get(second.getLabel());
			
			if (secondIndex == null) {
				secondIndex = editableLetters.findWord(second.getLabel());
			}
			if (isMissing(secondIndex)) {
				index = -1;
			} else {
				index = editableWords.findOrAddChild(firstIndex, secondIndex, false, limit);
				if (isMissing(index)) {
					index = -1;
				} else {
					Integer thirdIndex = letterCache.get(third.getLabel());
					if (thirdIndex == null) {
						thirdIndex = editableLetters.findWord(third.getLabel());
					}
					if (isMissing(thirdIndex)) {
						index = -1;
					} else {
						index = editableWords.findOrAddChild(index, thirdIndex, true, limit);
					}
				}
			}
		}

		return index;
	}

	/**
	 * Registers every word, then adds the chain of following words under each word but the last:
	 * for [a, b, c] the chains are a b c and b c, and findOrAddChild gets true only on the hop to
	 * the last word, always with limit 1.
	 */
	public final void recordWordSequence(Labeled... wordList) {
		int[] wordIndexList = new int[wordList.length];
		
		// register words with the trie
		for (int i = 0; i < wordList.length; i++) {
			Labeled word = wordList[i];
			
			int index;
			int wordIndex = editableLetters.addWord(word.getLabel());
			if (isMissing(wordIndex)) {
				// Any failure discards the whole list so no sequence is recorded, though words
				// added before it stay in the tries.
				wordIndexList = null;
				break;
			} else {
				index = editableLetters.getLink(wordIndex);
				// A new word gets a node but no weight change; only an already known last word has
				// its weight raised by 1.
				if (index == 0) {
					// need to add data index
					index = editableWords.allocateNode(0);
					if (isMissing(index)) {
						wordIndexList = null;
						break;
					}
					editableLetters.setLink(wordIndex, index);
				} else if (i == wordList.length - 1) {
					// increment weight
					int weight = editableWords.getWeight(index);
					editableWords.setWeight(index, weight+1);
				}
				wordIndexList[i] = wordIndex;
			}
		}

		if (wordIndexList != null) {
			// register all sub-sequences with the trie
			for (int seqStart = 0; seqStart < wordIndexList.length-1; seqStart++) {
				int index = editableLetters.getLink(wordIndexList[seqStart]);

				if (isMissing(index)) {
					continue;
				}

				int limit = 65536;
				for (int i = seqStart+1; i < wordIndexList.length && limit-- > 0; i++) {
					index = editableWords.findOrAddChild(index, wordIndexList[i], i == wordIndexList.length-1, 1);
					if (isMissing(index)) {
						break;
					}
				}
			}
		}
	}

	private static boolean isMissing(int intResult) {
		final int END = -1;

		return intResult == END;
	}

	@Override
	public final synchronized void copyTo(ByteStore toStore, String prefix) throws StoreException {
		editableLetters.copyTo(toStore, prefix);

		editableWords.copyTo(toStore, prefix);
	}

	@Override
	public final synchronized void moveTo(ByteStore toStore, String prefix) throws StoreException {
		editableLetters.moveTo(toStore, prefix);

		editableWords.moveTo(toStore, prefix);
	}

	@Override
	public final synchronized void delete(ByteStore store, String prefix) {
		editableLetters.delete(store, prefix);

		editableWords.delete(store, prefix);
	}

	@Override
	public final void clear() {
		editableLetters.clear();

		editableWords.clear();

		// Fresh caches, since old entries would name indexes in the cleared tries.
		this.letterCache = new CharNodeCache(editableLetters);
		this.indexCache = new WordIndexCache(editableLetters);
	}

	@Override
	public final void setLetterTrie(TrieLookup lettersTrie) {
		// Rejects tries that cannot be edited, because the editable field must hold the same
		// object as the base field.
		if (!(lettersTrie instanceof WordLookup)) {
			throw new IllegalArgumentException(
					"Cannot assign a non editable letter trie to an editable model.");
		}

		super.setLetterTrie(lettersTrie);
		this.editableLetters = (WordLookup) lettersTrie;

		this.letterCache = new CharNodeCache(editableLetters);
		this.indexCache = new WordIndexCache(editableLetters);
	}

	@Override
	public final void setWordTrie(RankedTrie wordsTrie) {
		if (!(wordsTrie instanceof WeightedLetterTrie)) {
			throw new IllegalArgumentException(
					"Cannot assign a non editable word trie to an editable model.");
		}

		super.setWordTrie(wordsTrie);
		this.editableWords = (WeightedLetterTrie) wordsTrie;
	}
}
