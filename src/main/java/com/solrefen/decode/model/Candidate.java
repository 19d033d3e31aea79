package com.solrefen.decode.model;

/**
 * A candidate letter for a swipe node, with its distance cost and whether it
 * is an alternate letter.
 */
public final class Candidate {
	final SwipePath owner;
	public char letter;
	public boolean alternate;
	/* distance cost of this letter */
	public int cost;

	Candidate(final SwipePath owner, final char letter,
			final boolean alternate, final int cost) {
		this.owner = owner;
		this.letter = letter;
		this.alternate = alternate;
		this.cost = cost;
	}

	public final String toString() {
		return "[" + letter + "," + alternate + "," + cost + "]";
	}

	/**
	 * Only owner and letter take part in hashing and equality, not alternate or cost; this lets
	 * SwipePath skip an alternate that is already present as a hit.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + owner.hashCode();
		result = prime * result + this.letter;
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Candidate other = (Candidate) obj;
		// SwipePath does not override equals, so the owners must be the same path object.
		if (!owner.equals(other.owner)) {
			return false;
		}
		if (letter != other.letter) {
			return false;
		}
		return true;
	}

}
