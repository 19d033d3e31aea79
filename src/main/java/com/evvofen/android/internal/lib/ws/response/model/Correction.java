package com.evvofen.android.internal.lib.ws.response.model;

/**
 * Represents a single correction
 * 
 */
@SuppressWarnings("unused")
public final class Correction {
	public boolean shouldReplace;
	/**
	 * Filled by the parser from the request text, not read from the JSON.
	 */
	public String  text; // not from json, set by us. 
	public int from, to, type;
	public int confidence;
	public MistakeInfo[] mistakes = new MistakeInfo[0];
	public Suggestion[] suggestions = new Suggestion[0];
	
	@Override
	public final int hashCode() {
		// The hash depends only on text; equals is not overridden.
		return text.hashCode();
	}


}
