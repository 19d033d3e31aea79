package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;

/**
 * Word that marks the start of a sentence
 * 
 */
public final class SentenceStart extends Word {

	/**
	 * The only instance; Chronicle.EMPTY builds its context from a Word with this same image.
	 */
	public static final SentenceStart INSTANCE = new SentenceStart();
	
	
	/**
	 * Instantiation of new SentenceStart words intentionally restricted to
	 * internal invocations only.
	 */
	private SentenceStart() {
		super("@@st@@");
	}
}
