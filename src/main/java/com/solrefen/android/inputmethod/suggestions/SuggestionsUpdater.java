/*
 * Callback for whoever owns a popup panel: it closes the panel and receives the picked entry.
 */
package com.solrefen.android.inputmethod.suggestions;

/** Owner of a popup panel of keys or suggestions: closes it and hears what was picked in it. */
public interface SuggestionsUpdater {
    /** Closes the panel; true when one was open. */
    boolean dismissMoreSuggestions();

    void onSuggestionChosen(Object chosen);
}
