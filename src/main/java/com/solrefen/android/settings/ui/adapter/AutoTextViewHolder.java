/*
 * Caches the shortcut and text TextViews of one autotext row, looked up once by view id when
 * AutoTextAdapter inflates the row and kept as its tag.
 */
package com.solrefen.android.settings.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.solrefen.android.ViewIds;

public final class AutoTextViewHolder {

	final AutoTextAdapter autoTextAdapter;

	public AutoTextViewHolder(final AutoTextAdapter autoTextAdapter, 
			final View autoTextView) {
		this.autoTextAdapter = autoTextAdapter;
		shortcutView = (TextView) autoTextView
				.findViewById(ViewIds.autotext_shortcut);
		textView = (TextView) autoTextView
				.findViewById(ViewIds.autotext_text);
	}

	TextView shortcutView, textView;

}
