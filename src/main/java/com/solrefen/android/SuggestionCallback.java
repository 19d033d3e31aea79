package com.solrefen.android;

import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.android.inputmethod.latin.ca;

public interface SuggestionCallback {
	/**
	 * Delivers ready suggestions along with the preceding word, typed as ca.
	 */
	public void onSuggestionsReady(SuggestionResult suggestions, ca previousWord);
}
