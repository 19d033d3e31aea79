/*
 * Actions a suggestion control can take, with NONE for no action.
 */
package com.solrefen.android.inputmethod.suggestions;

public enum SuggestionAction {
	GINGER,
	SEARCH,
	HIDE,
	CLOSE_SEARCH,
	NONE
}
