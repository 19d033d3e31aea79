package com.solrefen.android.textstate;

/**
 * Encapsulates state text of some text at a single point in time.
 *
 */
public interface TextState {

    /**
     * @return approximate State memory size in bytes
     */	
	public int size();
}
