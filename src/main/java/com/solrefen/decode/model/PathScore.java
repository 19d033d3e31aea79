/*
 * Holds a key together with a path, a bit set, a total and a count, and defines value equality
 * over all five. The shown constructor sets only the key, leaving path null and the numbers zero.
 */
package com.solrefen.decode.model;

import java.util.Arrays;

public class PathScore {

	protected final Long key;
	private final int[] path;
	private final long bits;
	private final double total;
	private final int count;

	public PathScore(long st) {
		this.key = st;
		this.path = null;
		this.bits = 0;
		this.total = 0.0;
		this.count = 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean f = true;
		for (int n : path == null ? new int[0] : path) {
			if (!f) {
				sb.append(",");
			} else {
				f = false;
			}
			sb.append(n);
		}
		// Returns only the mean total / count to three decimals; with total and count both zero
		// this formats NaN.
		return String.format("%.3f", total / count);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode and Arrays.equals accept a null path, so instances from the key-only
		// constructor hash and compare without failing.
		result = prime * result + Arrays.hashCode(path);
		result = prime * result + count;
		result = prime * result + (int) (bits ^ (bits >>> 32));
		long temp;
		temp = Double.doubleToLongBits(total);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathScore other = (PathScore) obj;
		if (!Arrays.equals(path, other.path))
			return false;
		if (count != other.count)
			return false;
		if (bits != other.bits)
			return false;
		if (Double.doubleToLongBits(total) != Double
				.doubleToLongBits(other.total))
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

}
