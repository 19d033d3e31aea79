/*
 * Modes for the keyboard's top row (numbers, arrows or symbols), each pairing a label string with
 * an icon resource id; the label has a getter, while iconRes is package-visible.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.AItypeConstants;

public enum TopRowMode {
	
	TOP_ROW_MODE_NUMBERS("phone_numbers_row", AItypeConstants.numbersRowIcon), 
	TOP_ROW_MODE_ARROWS("phone_arrows_row", AItypeConstants.arrowsRowIcon), 
	TOP_ROW_MODE_SYMBOLS("phone_punctuations_row", AItypeConstants.symbolsRowIcon);

	private final String label;
	final int iconRes;

	TopRowMode(final String txt, final int iconRes) {
		this.label = txt;
		this.iconRes = iconRes;
	}
	
	public String getLabel() {
		return label;
	}
}
