/*
 * One swiped row with its letter, candidate letters, speed, speed class, coordinates and corner
 * flag. SwipePath creates the nodes, then sets the match and cumulative swipe distances on the
 * ones it keeps. toString prints a one-line debug row.
 */
package com.solrefen.decode.model;

import java.util.Iterator;
import java.util.List;

/**
 * A node of a swipe path: the swiped letter with its candidate letters, its
 * speed, position and whether it is a corner (change in direction).
 */
public final class SwipeNode {

	final SwipePath path;
	char letter;
	List candidates;
	double speed;
	SpeedClass speedClass;
	int x;
	int y;
	boolean corner;
	/**
	 * Distance from the previous kept node; 0 for the first node.
	 */
	private int matchDist;
	/**
	 * Running sum of matchDist up to and including this node.
	 */
	int swipeDist;

	SwipeNode(final SwipePath path, final char letter,
			final List candidates, final double speed2,
			final SpeedClass speedClass, final int x, final int y,
			final boolean corner) {
		this.path = path;
		this.letter = letter;
		this.candidates = candidates;
		this.speed = speed2;
		this.speedClass = speedClass;
		this.x = x;
		this.y = y;
		this.corner = corner;
	}

	public final void setMatchDist(final int matchDist) {
		this.matchDist = matchDist;
	}

	public final void setSwipeDist(final int swipeDist) {
		this.swipeDist = swipeDist;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Iterator it = candidates.iterator(); it.hasNext();) {
			Candidate curr = (Candidate) it.next();
			sb.append(curr.letter);
			// Alternate letters are marked with a star and shown without their cost.
			if (curr.alternate) {
				sb.append("*");
			}
			sb.append(" ");
			if (!curr.alternate) {
				sb.append(String.format("%2d ", curr.cost));
			}
		}
		sb.append("]");
		return format(sb.toString());
	}

	private String format(final String candidatesStr) {
		StringBuilder bar = new StringBuilder();
		// Dots scale with speed at 25 per unit, capped at 80: speed 1.2 gives 30 dots.
		int barLength = (int) (speed * 25f);
		int max = 80;
		for (int i = 0; i < barLength && i < max; i++) {
			bar.append(".");
		}

		String str = String
				.format("%s %-30s (%3d,%3d) speed= %.2f %-9s matchDist=%d swipeDist=%d %s %s %s",
						this.letter, candidatesStr, this.x, this.y, this.speed,
						this.speedClass, this.matchDist,
						this.swipeDist, bar.toString(), this.letter,
						this.corner ? "corner" : "");
		return str;
	}
}
