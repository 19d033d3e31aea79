/*
 * Asks the trie model for correction results on one word and packs their weights into a three-slot
 * feature row, which the decoders pass to a cost model.
 */
package com.solrefen.decode;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.a.language.PredictionHint;
import com.solrefen.a.language.QueryResult;
import com.solrefen.a.language.ResourceRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Extracts feature vectors from a trie model and a word index by querying
 * correction scores.
 */
public class FeatureExtractor {

	public static int[][] extract(final BaseTrieModel context, final int word, final List parentWordIndexes) {

		final int[][] fs = new int[1][3];
		final List items = new ArrayList();
		{
			final ResourceRef item1 = new ResourceRef();
			final String key = context.getLetterTrie().buildWord(word);
			item1.key = key;
			item1.count = word;
			items.add(item1);
		}

		final PredictionHint hint = new PredictionHint();
		hint.contextParentWordIndexes = parentWordIndexes;

		final List<QueryResult> r = context.computeCorrections(hint, items);
		// Each result's wordCount picks the slot. Counts outside 0 to 2 are dropped, a later
		// result for the same slot overwrites an earlier one, and a slot with no result stays 0.
		for (int i = 0; i < r.size(); ++i) {
			final int slot = r.get(i).wordCount;
			if (slot >= 0 && slot <= 2) {
				fs[0][slot] = r.get(i).weight;
			}
		}

		return fs;
	}
}
