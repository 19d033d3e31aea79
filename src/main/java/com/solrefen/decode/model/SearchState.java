/*
 * Keeps the working state of one decoding search: the dictionary, the swipe path being decoded, a
 * node buffer, two bounded heap caches, a candidate list and the inherited entry list. Callers
 * choose between restart and reset. restart only swaps the path and timestamp and empties the
 * caches. reset also rewinds the indices, reloads the entries and empties the node buffer.
 */
package com.solrefen.decode.model;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.queue.AbstractHeapQueue;
import com.solrefen.queue.IndexedBoundedQueue;

import java.util.LinkedList;
import java.util.List;

public final class SearchState extends MatchQueue {
	private static final int MAX_MATCHES = 50;
	protected BaseTrieModel dictionary;
	protected long timestamp;
	protected boolean forceRescore;
	protected int wordIndex;
	protected int letterIndex;
	protected SwipePath currentWord;
	protected AbstractHeapQueue primaryCache;
	protected AbstractHeapQueue secondaryCache;
	protected TrieNodeBuffer nodes;
	protected List candidates;

	public SearchState(BaseTrieModel dictionary) {
		this.timestamp = 0;
		this.wordIndex = 0;
		this.letterIndex = 0;
		this.currentWord = null;
		this.nodes = new TrieNodeBuffer();
		this.primaryCache = new IndexedBoundedQueue();
		this.secondaryCache = new IndexedBoundedQueue();
		this.candidates = new LinkedList();
		this.dictionary = dictionary;
	}

	/**
	 * Leaves wordIndex, letterIndex, entries, nodes and forceRescore as they were, so a search can
	 * go on over a new path with fresh caches.
	 */
	public final void restart(long timestamp, SwipePath word) {
		this.timestamp = timestamp;
		this.currentWord = word;
		this.primaryCache.clear();
		this.secondaryCache.clear();

	}

	/**
	 * Copies the contents of reference into entries rather than keeping it, so reference must be
	 * non-null. nodes.clear() also empties the word-score map that every TrieNodeBuffer shares.
	 */
	public final void reset(long timestamp, SwipePath word, List reference, boolean forceRescore) {
		this.timestamp = timestamp;
		this.wordIndex = 0;
		this.letterIndex = 0;
		this.currentWord = word;
		this.forceRescore = forceRescore;
		this.entries.clear();
		this.entries.addAll(reference);
		this.nodes.clear();
		this.primaryCache.clear();
		this.secondaryCache.clear();
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final AbstractHeapQueue getPrimaryCache() {
		return primaryCache;
	}

	public final AbstractHeapQueue getSecondaryCache() {
		return secondaryCache;
	}

	public final TrieNodeBuffer getNodes() {
		return nodes;
	}

	public final SwipePath getCurrentWord() {
		return currentWord;
	}

	public final int getWordIndex() {
		return wordIndex;
	}

	public final void setWordIndex(int wordIndex) {
		this.wordIndex = wordIndex;
	}

	public final void setLetterIndex(int letterIndex) {
		this.letterIndex = letterIndex;
	}

	/**
	 * Candidates survive both restart and reset; only clearCandidates empties them.
	 */
	public final List getCandidates() {
		return candidates;
	}

	public final void addCandidate(SwipeWordCandidate candidate) {
		this.candidates.add(candidate);
	}

	public final void clearCandidates() {
		this.candidates.clear();
	}

	public final void setDictionary(BaseTrieModel dictionary) {
		this.dictionary = dictionary;
	}

	public final BaseTrieModel getDictionary() {
		return dictionary;
	}

	/**
	 * Reports the forceRescore flag last passed to reset; it is false until reset is first called.
	 */
	public final boolean isReady() {
		return forceRescore;
	}
}
