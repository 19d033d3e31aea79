/*
 * An EditText whose input passes through the emoji filters, set up so the shared SmileyManager
 * exists before any text is filtered.
 */
package com.solrefen.android.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context.getApplicationContext());
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context.getApplicationContext());
	}

	public EmojiEditText(Context context) {
		super(context.getApplicationContext());
		initialize(context.getApplicationContext());
	}

	private void initialize(Context context) {
		SmileyManager.init(context);
		// Starting from an empty spannable buffer lets filtered input keep its spans.
		setText("", BufferType.SPANNABLE);
		setFilters(EmojiPluginManager.getEmojiFilters());
	}

}
