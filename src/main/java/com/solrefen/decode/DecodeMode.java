/*
 * Names nine decoding modes; the constants carry no fields or behavior.
 */
package com.solrefen.decode;

public enum DecodeMode {
	FULL, SWIPE_MODE, NAIVE_ONLY, MISSING_LETTER, SWAP_LETTERS, EXTRA_LETTER, REPLACE_EQUIVALENTS, REPLACE_TYPOS, NEM
}
