package com.solrefen.android.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public final class SmileyInputFilter implements InputFilter {

	@Override
	public final CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
		// Null or empty input is passed through unchanged.
		if (TextUtils.isEmpty(src)) return src;
		
		// Before init or after release only emoji spans are added, no smiley spans.
		SmileyManager smileyMan = SmileyManager.getInstance();
		if (smileyMan != null) {
			// Plain text comes back as a spannable copy holding the smiley spans.
			src = smileyMan.replaceSmileys(src);
		}
		src = EmojiPluginManager.addEmojiSpans(src);
		return src;
	}
	
	
	
}
