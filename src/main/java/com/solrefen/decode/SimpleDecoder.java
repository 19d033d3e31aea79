/*
 * Decoder variant that turns only primary-cache matches into candidates, with no subtree matches
 * and no downstream penalty. The feature, cost and quantize steps match GestureDecoder's.
 */
package com.solrefen.decode;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.decode.model.SwipeWordCandidate;
import com.solrefen.decode.model.TrieMatch;
import com.solrefen.queue.AbstractHeapQueue;

import java.util.Iterator;

public final class SimpleDecoder extends GestureDecoder {

	public SimpleDecoder(final BaseTrieModel context, final CostModel costModel) {
		super(context, costModel);
	}

	@Override
	protected final void collectCandidates() {
		searchState.clearCandidates();
		final AbstractHeapQueue c1 = searchState.getPrimaryCache();
		// An empty primary cache leaves the candidate list cleared.
		if (c1 == null || c1.size() == 0) {
			return;
		}
		for (Iterator it = c1.iterator(); it.hasNext();) {
			final TrieMatch m = (TrieMatch) it.next();
			final int nodeIndex = m.getLetterTrieNodeIndex();
			final String word = context.getLetterTrie().getWord(nodeIndex);
			final int swipeProximity = m.getSwipeProximity();
			// The static extract inherited from FeatureExtractor, so the features are the same as
			// the base decoder's.
			final int[][] features = DefaultFeatureExtractor.extract(context,
					nodeIndex, searchState.getEntries());
			double cost = costModel.computeCost(features[0]);
			final int score = costModel.quantize(swipeProximity, cost);
			final SwipeWordCandidate c = new SwipeWordCandidate(word, swipeProximity, features, cost, score);
			searchState.addCandidate(c);
		}
	}

}
