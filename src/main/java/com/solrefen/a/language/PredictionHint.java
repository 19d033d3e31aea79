/*
 * Holds a hint string, lists of context word indexes and two int indexes, with a toString that
 * prints all of them in braces.
 */
package com.solrefen.a.language;

import java.util.List;

public final class PredictionHint {
	public String hintString;
	public List contextWordIndexes, contextWordRootIndexes, contextParentWordIndexes;
	public int hintPrefixIndex, hintWordRootIndex;

	@Override
	public final String toString() {
		final StringBuilder ret = new StringBuilder().append("{").append("contextWordIndexes: ");
		// contextWordIndexes and contextWordRootIndexes must not be null here, while
		// contextParentWordIndexes is appended as an object and prints "null" when unset.
		ret.append(contextWordIndexes.toString());
		ret.append(",").append("contextWordRootIndexes: ")
				.append(contextWordRootIndexes.toString()).append(",");

		ret.append("hintString: ").append(hintString);

		ret.append(",").append("hintPrefixIndex: ").append(hintPrefixIndex);
		ret.append(",").append("hintWordRootIndex: ").append(hintWordRootIndex);
		ret.append("contextParentWordIndexes: ").append(contextParentWordIndexes);

		ret.append("}");

		return ret.toString();
	}
}
