/*
 * Declares one callback receiving a suggestion result together with the previous word's
 * WordComposer.
 */
package com.solrefen.android;

import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;

public interface SuggestionCallback {
	public void onSuggestionsReady(SuggestionResult suggestions, WordComposer previousWord);
}
