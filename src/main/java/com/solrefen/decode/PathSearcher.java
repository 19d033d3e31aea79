/*
 * Finds dictionary words along a swipe by growing trie paths column by column. A new swipe seeds
 * nodes from the first column's letters, while a continuation first drops stale primary matches.
 * Each round then expands every open node with the candidate letters of later columns. Each added
 * node is scored from ratios; word ends go to the primary cache, and subtree words go to the
 * secondary cache once the state is ready.
 */
package com.solrefen.decode;

import com.solrefen.trie2.TrieLookup;
import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.decode.model.Candidate;
import com.solrefen.decode.model.SearchState;
import com.solrefen.decode.model.SwipePath;
import com.solrefen.decode.model.TrieMatch;
import com.solrefen.decode.model.TrieNodeBuffer;
import com.solrefen.decode.model.TrieNodeCodec;
import com.solrefen.queue.AbstractHeapQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Searches a letter trie for words matching a swipe path.
 */
public final class PathSearcher {

	private SearchState state;
	/**
	 * Double buffer: nodes read this round sit in openQueue and their expansions go to nextQueue,
	 * and the two are swapped after each round.
	 */
	private final TrieNodeBuffer openQueue;
	private final TrieNodeBuffer nextQueue;

	public PathSearcher(final SearchState state) {
		this.state = state;
		openQueue = new TrieNodeBuffer();
		nextQueue = new TrieNodeBuffer();
	}

	/**
	 * Scales the path radius into the extra cost on first-column candidate letters after the
	 * first; a radius of 10 adds round(24) = 24.
	 */
	private static double speedWeight = 2.4;

	/**
	 * Expands the search nodes with the letters of the current swipe.
	 */
	public final void search() {
		final SwipePath path = state.getCurrentWord();
		final TrieLookup letterTrie = state.getDictionary().getLetterTrie();
		final LanguageSpecifics lang = state.getDictionary().getContext();

		if (path.isNewSwipe()) {
			/* start first word */
			final SearchState s = state;
			final SwipePath p = s.getCurrentWord();
			final TrieLookup trie = s.getDictionary().getLetterTrie();
			final LanguageSpecifics context = s.getDictionary().getContext();
			// Column 0 seeds the search; an empty path adds no seed nodes.
			if (p != null && p.getLength() != 0) {
				/* first letter is probably correct */
				char letter = p.getLetter(0);
				final List candidates = p.getCandidates(0);
				int cost = 0;
				if (candidates.size() > 0) {
					cost = ((Candidate) candidates.get(0)).cost;
				}
				// Runs once per candidate. The first pass uses the path letter with candidate 0's
				// cost; pass k uses candidate k's letter at its cost plus the radius penalty.
				for (int col = 1; col < candidates.size() + 1; col++) {
					int curIndex = trie.locate(letter + "");
					if (curIndex != -1) {
						tryInsert(curIndex, cost, false);
						char nextLetter = letter;
						// A child with the same letter lets one swiped key match a doubled letter;
						// it is flagged so the double-letter ratio lowers its score.
						int doubleLetterIndex = trie.findChild(curIndex,
								nextLetter);
						if (doubleLetterIndex != -1) {
							tryInsert(doubleLetterIndex, cost, true);
						}
						/* try matching apostrophes */
						if (context == null || context.isHasApostrophe()) {
							int aposIndex = trie.findChild(curIndex, '\'');
							if (aposIndex != -1) {
								tryInsert(aposIndex, cost, false);
							}
						}
						/* try matching double quotes */
						if (context != null && context.isHasDoubleApostrophe()) {
							int quoteIndex = trie.findChild(curIndex, '"');
							if (quoteIndex != -1) {
								tryInsert(quoteIndex, cost, false);
							}
						}
					}

					if (col < candidates.size()) {
						letter = ((Candidate) candidates.get(col)).letter;
						final int costThis = ((Candidate) candidates.get(col)).cost;
						cost = costThis
								+ (int) Math.round((double) p.getRadius()
										* speedWeight);
					}
				}
			}
		} else {
			// A continuation keeps only the primary matches that ended on the new path's last
			// column before searching again.
			pruneCandidates(state);
		}

		/* expand the word with successive letters until we reach the end */
		openQueue.copyFrom(state.getNodes());

		// Columns before the previous path's end were already searched, so expansion starts no
		// earlier than one column before it.
		final int minCol = state.getWordIndex();
		// At most one round per column, and each round moves every node one letter deeper in the
		// trie.
		for (int row = 0; row < path.getLength(); row++) {
			nextQueue.clear();
			openQueue.trimConsumed();

			/* for each node */
			while (openQueue.hasUnread()) {

				final int openIndex = openQueue.nextUnread();
				short lastLetterLoc = TrieNodeCodec.getSkipPosition(openIndex,
						openQueue.getNodes());
				// Matching starts after the node's last matched column, raised to minCol - 1; a
				// node ending at column 2 with minCol 6 starts at 5.
				int start = lastLetterLoc + 1;
				if (minCol - 1 > start) {
					start = minCol - 1;
				}
				for (int col = start; col < path.getLength(); col++) {

					// A letter may skip at most 12 columns past the last match, so a node at
					// column 3 tries columns 4 to 15 only.
					if (col > lastLetterLoc + 12) {
						break;
					}

					char letter = path.getLetter(col);
					final List candidates = path.getCandidates(col);
					int cost = 0;
					if (candidates.size() > 0) {
						cost = ((Candidate) candidates.get(0)).cost;
					}
					// Same pattern as the seed loop but without the radius penalty: the path
					// letter first, then each remaining candidate letter at its own cost.
					for (int c = 1; c < candidates.size() + 1; c++) {
						/* compare all nodes with set of letters in row */
						final int parent = TrieNodeCodec.getNodeIndex(openIndex,
								openQueue.getNodes());
						int nextIndex = letterTrie
								.findChild(parent, letter);
						if (nextIndex != -1) {
							tryExpand(openIndex, nextIndex, col, cost, false);
							char nextLetter = letter;
							int doubleLetterIndex = letterTrie.findChild(
									nextIndex, nextLetter);
							if (doubleLetterIndex != -1) {
								tryExpand(openIndex, doubleLetterIndex, col,
										cost, true);
							}
							/* try matching apostrophes */
							if (lang == null || lang.isHasApostrophe()) {
								int aposIndex = letterTrie.findChild(nextIndex,
										'\'');
								if (aposIndex != -1) {
									tryExpand(openIndex, aposIndex, col, cost,
											false);
								}
							}
							/* try matching double quotes */
							if (lang != null && lang.isHasDoubleApostrophe()) {
								int quoteIndex = letterTrie.findChild(nextIndex,
										'"');
								if (quoteIndex != -1) {
									tryExpand(openIndex, quoteIndex, col, cost,
											false);
								}
							}
						}
						if (c < candidates.size()) {
							letter = ((Candidate) candidates.get(c)).letter;
							cost = ((Candidate) candidates.get(c)).cost;
						}
					}
				}
			}
			if (nextQueue.isEmpty()) {
				return;
			}
			// The new level becomes the open set and is also appended to the state's node store,
			// which a later continuation copies back in.
			openQueue.swapWith(nextQueue);
			nextQueue.clear();
			state.getNodes().appendFrom(openQueue);
		}
	}

	/**
	 * Adds a node for the first letters of a new swipe and records it as a
	 * candidate.
	 */
	private int tryInsert(final int wordIndex, final int cost,
			final boolean doubleLetter) {
		final int ptr = state.getNodes().addNode(wordIndex, state.getCurrentWord(), cost,
				doubleLetter);
		if (ptr != -1) {
			recordCandidate(ptr, state.getNodes().getNodes());
		}
		return ptr;
	}

	private int tryExpand(final int openIndex, final int nextNodeIndex,
			final int row, final int cost, final boolean doubleLetter) {
		final TrieLookup trie = state.getDictionary().getLetterTrie();
		final int ptr= nextQueue.addMatch(openIndex, trie, openQueue.getNodes(),
				nextNodeIndex, state.getCurrentWord(), row, cost, doubleLetter);
				if (ptr != -1) {
					recordCandidate(ptr, nextQueue.getNodes());
				}
		return ptr;
	}

	private void recordCandidate(final int trieNodeIndex, final byte[] nodes) {
		final SwipePath swipe = state.getCurrentWord();
		final TrieLookup trie = state.getDictionary().getLetterTrie();
		/* if we have hit a word */
		final boolean termNode = trie.isWordEnd(TrieNodeCodec
				.getNodeIndex(trieNodeIndex, nodes));
		// A node is scored only if it ends a word or the state is ready for subtree matches;
		// otherwise nothing is recorded.
		if (termNode || state.isReady()) {

			final short skipPos = TrieNodeCodec.getSkipPosition(
					trieNodeIndex, nodes);
			final int lastRelevantCol = skipPos;
			final int cornerCount = swipe.cornerCountUpTo(lastRelevantCol);
			double cornerRatio = 0;
			// Each ratio compares the node's count with the path's count up to the node's last
			// column. When the path has none, the ratio is 1.0.
			if (cornerCount != 0) {
				final int cc = TrieNodeCodec.getCornerCount(trieNodeIndex,
						nodes);
				cornerRatio = (double) cc / (double) cornerCount;
			} else {
				cornerRatio = 1.0;
			}
			final int verySlowCount = swipe.verySlowCountUpTo(lastRelevantCol);
			double verySlowCountRatio = 0;
			if (verySlowCount != 0) {
				final int vsc = TrieNodeCodec.getVerySlowCount(trieNodeIndex,
						nodes);
				verySlowCountRatio = (double) vsc / (double) verySlowCount;
			} else {
				verySlowCountRatio = 1.0;
			}

			/* find accuracy, ignoring speed */
			final int nodeIndex = TrieNodeCodec.getNodeIndex(
					trieNodeIndex, nodes);
			final String nodeWord = trie.buildWord(nodeIndex);
			int matchCount = TrieNodeCodec.getTypoSum(trieNodeIndex,
					nodes);
			// Typo sum per letter relative to the radius: a sum of 30 over a 5-letter word with
			// radius 12 gives 1 - 6 / 12 = 0.5.
			double accuracy = 1.0 - (double) matchCount
					/ (double) nodeWord.length() / swipe.getRadius();
			double doubleLetterRatio = TrieNodeCodec.getDoubleLetterCount(
					trieNodeIndex, nodes)
					/ (double) nodeWord.length();
			// Share of the path consumed: last column 4 of a 9-column path gives 0.5.
			double progressRatio = (double) skipPos / (double) (swipe.getLength() - 1);
			final boolean endOver = swipe.lastLetter().equals(
					trie.getChar(nodeIndex));
			final int swipeDist = swipe.getSwipeDist(lastRelevantCol);
			double distRatio = 0;
			if (swipeDist == 0) {
				distRatio = 1.0;
			} else {
				distRatio = (double) TrieNodeCodec.getDistance(trieNodeIndex, nodes)
						/ swipeDist;
			}
			final int score = computeScore(lastRelevantCol, cornerRatio,
					verySlowCountRatio, accuracy, doubleLetterRatio,
					progressRatio, distRatio, endOver);
			int index = TrieNodeCodec.getNodeIndex(trieNodeIndex, nodes);
			short skipPosition = TrieNodeCodec.getSkipPosition(
					trieNodeIndex, nodes);
			TrieMatch match = null;
			if (termNode) {
				match = new TrieMatch(state.getTimestamp(), index,
						skipPosition, score);
				state.getPrimaryCache().add(match);
			}
			// For prefixes of 4 or more letters, every word below the node, but not the node
			// itself, goes to the secondary cache with the prefix's column and score.
			if (state.isReady() && trie.buildWord(index).length() >= 4) {
				/* also record all words below this node */
				final AbstractHeapQueue candidates = state.getSecondaryCache();
				Stack stack = new Stack();
				final TrieLookup letterTrie = state.getDictionary().getLetterTrie();
				List<TrieMatch> matches = new LinkedList();
				stack.push(index);
				while (!stack.isEmpty()) {
					int node = (int) stack.pop();
					if (index != node && letterTrie.isWordEnd(node)) {
						match = new TrieMatch(state.getTimestamp(),
								node, skipPosition, score);
						matches.add(match);
					}
					// Children occupy consecutive indices from firstChild, so firstChild 40 with 3
					// children pushes 40, 41 and 42.
					int firstChild = letterTrie.getFirstChild(node);
					if (firstChild != -1) {
						int lastChild = firstChild
								+ letterTrie.getChildCount(node) - 1;
						for (int child = firstChild; child <= lastChild; ++child) {
							stack.push(child);
						}
					}
				}
				candidates.addAll(matches);
			}
		}
	}

	/**
	 * Weighted mean of the ratios scaled to 100, with the double-letter ratio subtracted. The
	 * weights sum to 25, or to 26.2 when skipPosition is at most 4. With every ratio 1 and no
	 * doubled letters, the result is round(100 * 24 / 25) = 96.
	 */
	public static int computeScore(int skipPosition, double cornerCountRatio, double verySlowCountRatio, double accuracy, double doubleLetterRatio, double progressRatio, double distRatio, boolean endOver) {
		double w_accuracy = 3.0; //3.0
		if (skipPosition <= 4) {
			w_accuracy = 4.2;
		}
		double w_corner = 3.0; //3.0
		double w_veryslow = 3.0; //3.0
		double w_progress = 6.0; //6.0
		double w_speed = 9.0; //9.0
		double w_double = 1.0; //1.0
		int score = (int) Math.round(100 *
				(w_corner * cornerCountRatio
				+ w_veryslow * verySlowCountRatio
				+ w_accuracy * accuracy
				+ w_progress * progressRatio
				+ w_speed * distRatio
				+ w_double * -doubleLetterRatio) / (w_corner + w_veryslow + w_accuracy + w_progress + w_speed + w_double));
		// A match that covers the whole path and ends on its last letter gets 15 percent more, so
		// 96 becomes 110.
		if (progressRatio == 1.0 && endOver) {
			score = (int) Math.round(score * 1.15);
		}
		return score;
	}

	/**
	 * Rebuilds the primary cache from a snapshot, keeping matches whose skip position is the
	 * path's last column; in a 7-column path only matches at column 6 survive.
	 */
	private static void pruneCandidates(final SearchState s) {
		final List list = new LinkedList();
		list.addAll(s.getPrimaryCache());
		s.getPrimaryCache().clear();
		for (int i = 0; i < list.size(); i++) {
			final TrieMatch m = (TrieMatch) list.get(i);
			if (m.getSkipPosition() == s.getCurrentWord().getLength() - 1) {
				s.getPrimaryCache().add(m);
			}
		}
	}
}
