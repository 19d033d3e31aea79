/*
 * A clickable span over one word of a GingerEditText that carries that word's suggestions. A click
 * asks the editor to show them. setHighlighted toggles a background colour, which updateDrawState
 * paints only when suggestions exist.
 */
package com.evvofen.android.internal.widget;

import android.text.Editable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.evvofen.android.internal.lib.ws.response.model.Suggestion;

class WordSpan extends ClickableSpan {


	private GingerEditText editText;

	private final static String logTag = GingerEditText.class.getSimpleName();

	private Suggestion[] suggestions = null;
	private boolean highlighted = false;


	protected WordSpan(GingerEditText editText, Suggestion[] suggestions) {
		this.editText = editText;

		this.suggestions = suggestions;
	}


	protected final Suggestion[] getSuggestions() {
		return suggestions;
	}


    @Override
	public void updateDrawState(TextPaint ds) {

		// Show a background Color
		if (suggestions != null && highlighted) {
			ds.bgColor = GingerEditText.getSpanHighlightColor();
		}



	}

    @Override
	public void onClick(View widget) {
		// The clicked widget is cast to GingerEditText, so the span must only be attached to that
		// editor's text.
		Log.d(logTag, "WordSpan.onClick");

		((GingerEditText)widget).showSuggestions(this);
	}


	protected final void setHighlighted(boolean isHighlighted) {
		highlighted = isHighlighted;

		// If the span is no longer in the editor's text, start is -1. In that case only the flag
		// changes and nothing is redrawn.
		Editable text = editText.getText();
		int start = text.getSpanStart(this);
		int end = text.getSpanEnd(this);
		int flags = text.getSpanFlags(this);

		// Re-setting the span forces it to be redrawn
		if (start != -1) {
			text.setSpan(this, start, end, flags);
		}
	}


}
