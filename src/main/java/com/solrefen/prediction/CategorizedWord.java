/*
 * A Word tagged with a WordCategory and a label; toString prints them as [category]image(label),
 * with null shown for either unset field.
 */
package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;

public final class CategorizedWord extends Word {
	private String label;
	private WordCategory category;

	@Override
	public final String getImage() {
		return super.getImage();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(category).append("]");
		sb.append(super.getImage());
		sb.append("(").append(label).append(")");
		return sb.toString();
	}
}
