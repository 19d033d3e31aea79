/*
 * Turns raw touch samples into the per-point data the decoder queries through TrieSource. setInput
 * does all the work up front: letters near each point, relative speed and corner flags, all stored
 * in arrays indexed by point. The TrieSource methods then only read those arrays back. map must be
 * set through setInput before letters or distances are asked for.
 */
package com.solrefen.android.touch;

import com.solrefen.decode.model.TrieSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The sampled points of one input (a swipe or taps) as the gesture decoder reads them: per point
 * its position, the letters of the keys near it (nearest first), its speed relative to the whole
 * input and whether the path turns there. Distances are in pixels. A row is a sampled point.
 */
public final class SwipeInput implements TrieSource {
	/** A turn sharper than this (radians) between the segments around a point makes it a corner. */
	private static final float CORNER_ANGLE = (float) (Math.PI / 4);
	private KeyProximityMap map;
	private int count;
	private int[] xs = new int[0], ys = new int[0];
	private final List trace = new ArrayList();
	private float[] weights = new float[0];
	private boolean[] corners = new boolean[0];

	/**
	 * The caller's coordinate arrays are kept, not copied, so they must stay unchanged while the
	 * input is decoded.
	 */
	public final void setInput(KeyProximityMap map, int length, int[] xs, int[] ys, int[] times, int[] ids) {
		this.map = map;
		this.count = length;
		this.xs = xs;
		this.ys = ys;
		trace.clear();
		weights = new float[length];
		corners = new boolean[length];
		float pathLength = 0;
		for (int i = 1; i < length; i++)
			pathLength += GeometryUtils.distance(xs[i - 1], ys[i - 1], xs[i], ys[i]);
		// Total path length over elapsed time; 0 for a single point or for times that do not
		// advance, which makes every weight 1.
		final float meanSpeed = length > 1 && times[length - 1] > times[0] ? pathLength / (times[length - 1] - times[0]) : 0;
		for (int i = 0; i < length; i++) {
			trace.add(nearbyLetters(xs[i], ys[i]));
			final int a = Math.max(i - 1, 0), b = Math.min(i + 1, length - 1);
			final int dt = times[b] - times[a];
			// Local speed across the neighbours over the mean. Example: points at x 0, 10, 20 with
			// times 0, 10, 20 have a mean of 1, and the middle point has 20 / 20 / 1 = 1.
			weights[i] = meanSpeed > 0 && dt > 0 ? GeometryUtils.distance(xs[a], ys[a], xs[b], ys[b]) / dt / meanSpeed : 1f;
			// The first and last points never count as corners, because they lack a neighbour on
			// one side.
			corners[i] = a < i && i < b && GeometryUtils.normalizedAngleDiff(GeometryUtils.angle(xs[i], ys[i], xs[a], ys[a]),
					GeometryUtils.angle(xs[b], ys[b], xs[i], ys[i])) > CORNER_ANGLE;
		}
	}

	/** The printable key chars within the map's radius of the point, nearest first. */
	private char[] nearbyLetters(int x, int y) {
		final List<float[]> near = new ArrayList<float[]>();
		for (int k = 0; k < map.getKeyCount(); k++) {
			final float d = map.normalizedDistance(k, x, y, 1f);
			// Codes at or below the space character are left out.
			if (map.codeAt(k) > ' ' && d <= 1f)
				near.add(new float[] {d, map.codeAt(k)});
		}
		// The sort is stable, so keys at equal distance keep their map order.
		java.util.Collections.sort(near, (p, q) -> Float.compare(p[0], q[0]));
		final char[] letters = new char[near.size()];
		for (int i = 0; i < letters.length; i++)
			letters[i] = (char) near.get(i)[1];
		return letters;
	}

	/** The letters near each sampled point, as char arrays. */
	public final List getTrace() {
		return trace;
	}

	/** The same for every key: a key size (half the map's radius) over 3.5, so the decoder's usual cut-off is one key away. */
	@Override
	public final float getCharCost(char c) {
		return map == null ? 0 : map.getRadius() / 7f;
	}

	/** The sampled point's x. */
	@Override
	public final int getChildIndex(int row) {
		return xs[row];
	}

	/** The pixel distance from (x, y) to the key of c, or Integer.MAX_VALUE when no key has it. */
	@Override
	public final int findChild(int x, int y, char c) {
		final int k = map.indexOf(c);
		// indexOf's result counts only when that key's code equals the lowercase char.
		return map.codeAt(k) != Character.toLowerCase(c) ? Integer.MAX_VALUE
				: (int) (Math.sqrt(map.normalizedDistance(k, x, y, 1f)) * map.getRadius());
	}

	/** The sampled point's y. */
	@Override
	public final int getParentIndex(int row) {
		return ys[row];
	}

	/**
	 * Every input is decoded afresh: a search continued from a shorter input's columns loses words
	 * (a whole "hello" came out as "hell"), and the times of every gesture start at 0.
	 */
	@Override
	public final boolean isLoaded() {
		return true;
	}

	@Override
	public final int getNodeCount() {
		return count;
	}

	/** Whether the path turns at the point. */
	@Override
	public final boolean isTerminal(int row) {
		return corners[row];
	}

	/** The speed at the point over the input's mean speed (1 when unknown). */
	@Override
	public final double getWeight(int row) {
		return weights[row];
	}

	@Override
	public final char[] getLetters(int row) {
		return (char[]) trace.get(row);
	}
}
