/*
 * Decodes a swipe incrementally. Each call turns the input into a SwipePath, then either resets
 * the shared SearchState for a new swipe or restarts it for a continuation. PathSearcher then
 * searches the columns not yet covered, and the matches it left in the state's caches are rescored
 * into word candidates. The decoder and PathSearcher share one SearchState, so a dictionary set
 * through setContext reaches both.
 */
package com.solrefen.decode;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.decode.model.SearchState;
import com.solrefen.decode.model.SwipePath;
import com.solrefen.decode.model.SwipeWordCandidate;
import com.solrefen.decode.model.TrieMatch;
import com.solrefen.decode.model.TrieSource;
import com.solrefen.queue.AbstractHeapQueue;

import java.util.Iterator;
import java.util.List;

public class GestureDecoder {
	protected SearchState searchState;
	/**
	 * Incremented once per non-null decode call and passed to reset or restart as the timestamp.
	 */
	protected long counter;
	protected BaseTrieModel context;
	protected CostModel costModel;
	
	protected PathSearcher searcher;

	public GestureDecoder(final BaseTrieModel context, CostModel costModel) {
		this.context = context;
		searchState = new SearchState(context);
		searcher = new PathSearcher(searchState);
		this.costModel = costModel;
	}

	public final void setContext(final BaseTrieModel context) {
		this.context = context;
		searchState.setDictionary(context);
	}
	
	public final List decode(final TrieSource input, final List wordHistory, final boolean haveFullHistory) {
		if (input == null) {
			return null;
		}
		counter++;
		final SwipePath newWord = new SwipePath(input, context.getContext());

		/* check if we can reuse or discard */
		final SwipePath prevWord = searchState.getCurrentWord();
		// Records the previous path's length and corner count in the state before reset or
		// restart. On a continuation the length is compared below, and PathSearcher uses it as its
		// lower column bound.
		if (prevWord != null) {
			searchState.setWordIndex(prevWord.getLength());
			searchState.setLetterIndex(prevWord.getCornerCount());
		}

		if (newWord.isNewSwipe()) {
			/* starting over */
			searchState.reset(counter, newWord, wordHistory, haveFullHistory);
		} else {
			searchState.restart(counter, newWord);
			// A continuation that adds no columns, for example a previous length of 5 and a new
			// length of 5, returns the cached candidates unchanged.
			if (newWord.getLength() <= searchState.getWordIndex()) {
				/* no new nodes */
				return searchState.getCandidates();
			}
		}

		/* do a partial search, whether the cache was cleared or not */
		searcher.search();
		collectCandidates();
		return searchState.getCandidates();
	}

	protected void collectCandidates() {
		searchState.clearCandidates();
		final AbstractHeapQueue c1 = searchState.getPrimaryCache();
		if (c1 == null || c1.size() == 0) {
			return;
		}
		for (Iterator it = c1.iterator(); it.hasNext();) {
			final TrieMatch m = (TrieMatch) it.next();
			addCandidate(m, false);
		}
		// Matches below a hit word count only once the state is ready. An empty primary cache
		// returns earlier, so secondary matches are skipped as well.
		if (searchState.isReady()) {
			final AbstractHeapQueue c2 = searchState.getSecondaryCache();
			for (Iterator it = c2.iterator(); it.hasNext();) {
				final TrieMatch m = (TrieMatch) it.next();
				addCandidate(m, true);
			}
		}
		return;
	}

	private void addCandidate(final TrieMatch m, final boolean downstream) {
		final int nodeIndex = m.getLetterTrieNodeIndex();
		final String word = context.getLetterTrie().getWord(nodeIndex);
		final int swipeProximity = m.getSwipeProximity();

		final int[][] features = FeatureExtractor.extract(context, nodeIndex,
				searchState.getEntries());

		double cost = costModel.computeCost(features[0]);
		int score = costModel.quantize(swipeProximity, cost);
		/*
		 * lower the score of words found below a matched node
		 */
		if (downstream) {
			// A quantized score of 1500 becomes 500, and 700 is clamped to 0.
			score = Math.max(0, score - 1000);
		}
		SwipeWordCandidate c = new SwipeWordCandidate(word, swipeProximity,
				features, cost, score);
		searchState.addCandidate(new SwipeWordCandidate(word, swipeProximity,
				features, cost, score));
	}
}
