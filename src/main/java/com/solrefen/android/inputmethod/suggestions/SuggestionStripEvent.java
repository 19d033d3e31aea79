/*
 * Events the suggestion strip can signal: resize or word learned.
 */
package com.solrefen.android.inputmethod.suggestions;

public enum SuggestionStripEvent {
	RESIZE,
	NEW_WORD_LEARNED
}
