package com.evvofen.android.internal.lib.ws.response.model;

/**
 * Represents a text suggestion.
 *
 */

public final class Suggestion {
	/**
	 * Taken from "Text" for word corrections or from "Sentence" for whole-text suggestions.
	 */
	public String  text;
}
