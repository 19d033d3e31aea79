/*
 * Resume point for TypoCorrector's widening search: key position, next alternative index and trie
 * node, tied to the owning corrector. equals and hashCode cover all four fields, so HashSets of
 * states keep each point once. toString looks up the node's word in the owner's dictionary.
 */
package com.solrefen.correction;

@SuppressWarnings("ALL")
public final class TypoState {

	final TypoCorrector owner;
	public int listIndex;
	public int charIndex;
	public int nodeIndex;

	public TypoState(
			TypoCorrector typoCorrector,
			int i,
			int j,
			int k) {
		owner = typoCorrector;
		listIndex = i;
		charIndex = j;
		nodeIndex = k;
	}

	@Override public final String toString() {
		return '[' + owner.getDictionary().getLetterTrie().getWord(nodeIndex) + ',' + listIndex + ',' + charIndex + ',' + nodeIndex + ']';
	}

	@Override public final int hashCode() {
		int j = 31 + owner.hashCode();
		j = 31 * j + charIndex;
		j = 31 * j + listIndex;
		j = 31 * j + nodeIndex;
		return j;
	}

	@Override public final boolean equals(Object that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		if (getClass() != that.getClass())
			return false;
		TypoState typoState = (TypoState) that;
		return owner.equals(typoState.owner) &&
				charIndex == typoState.charIndex &&
				listIndex == typoState.listIndex && nodeIndex == typoState.nodeIndex;
	}

}
