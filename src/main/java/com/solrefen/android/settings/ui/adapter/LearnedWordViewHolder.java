/*
 * Holds the word TextView of one learned-word row, found once by view id when LearnedWordsAdapter
 * inflates the row and kept as its tag.
 */
package com.solrefen.android.settings.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.solrefen.android.ViewIds;

public final class LearnedWordViewHolder {

	final LearnedWordsAdapter learnedWordsAdapter;

	public LearnedWordViewHolder(final LearnedWordsAdapter learnedWordsAdapter,
			final View autoTextView) {
		this.learnedWordsAdapter = learnedWordsAdapter;
		wordView = (TextView) autoTextView.findViewById(ViewIds.learned_word);
	}
	TextView wordView;

}
