/*
 * Reduces raw swipe rows to one node per run of the same letter. Each row gets a speed class, a
 * corner flag and the candidate letters within a cutoff. Rows sharing a first letter are grouped,
 * and one node per group is kept by position, corner and speed. Kept nodes get distances from an
 * integer approximation, and the path counts corners and very slow nodes for PathSearcher's
 * scores.
 */
package com.solrefen.decode.model;

import com.solrefen.a.language.LanguageSpecifics;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A swipe reduced to one node per distinct letter, with speed and corner
 * information for each node.
 */
public final class SwipePath {

	/**
	 * Upper bounds of the speed classes: a weight of 1.0 is MEDIUM, and anything from 1.7 up is
	 * VERY_FAST.
	 */
	protected final double verySlowMax = 0.6;
	protected final double slowMax = 0.8;
	protected final double mediumMax = 1.2;
	protected final double fastMax = 1.7;

	protected List nodes;
	protected int cornerCount;
	protected int verySlowCount;
	protected int length;
	protected boolean newSwipe;
	protected final TrieSource input;
	protected Map alternates;
	public final boolean useAlternates = false;

	public SwipePath(final TrieSource input, final LanguageSpecifics context) {
		super();

		/* get alternates */
		if (context != null) {
			// The mini replacement map is used first, falling back to the full one when it is null
			// or empty.
			this.alternates = context.getMiniReplaceable();
			if (alternates == null || alternates.size() == 0) {
				this.alternates = context.getReplaceable();
			}
		}

		this.input = input;
		final List pathLetters = buildLetters(input);
		buildNodes(pathLetters);

		/* count corners (direction changes) and very slow nodes */
		countCorners();
	}

	private List buildLetters(final TrieSource input) {
		List currentCol = null;
		char currentLetter = 0;
		final List pathLetters = new LinkedList();
		// Taken from input.isLoaded(); GestureDecoder and PathSearcher treat true as a new swipe.
		this.newSwipe = input.isLoaded();
		final int count = input.getNodeCount();
		for (int row = 0; row < count; row++) {
			char[] chars = input.getLetters(row);
			if (chars == null || chars.length == 0) {
				continue;
			}
			// The first letter of a row is the swiped letter; the rest are only candidate letters.
			final char c = chars[0];
			final int x = input.getChildIndex(row);
			final int y = input.getParentIndex(row);
			SpeedClass speedClass = null;
			final double weight = input.getWeight(row);
			if (weight < verySlowMax) {
				speedClass = SpeedClass.VERY_SLOW;
			} else if (weight < slowMax) {
				speedClass = SpeedClass.SLOW;
			} else if (weight < mediumMax) {
				speedClass = SpeedClass.MEDIUM;
			} else if (weight < fastMax) {
				speedClass = SpeedClass.FAST;
			} else {
				speedClass = SpeedClass.VERY_FAST;
			}
			final boolean corner = input.isTerminal(row);
			// Very fast rows get no alternate letters.
			final List alternateChars = (alternates != null && speedClass != SpeedClass.VERY_FAST) ? (List) alternates
					.get(Character.valueOf(c)) : null;
			final List hits = makeCandidates(count, row, c, x, y, chars, speedClass,
					corner, alternateChars);

			// Consecutive rows with the same first letter form one column, so rows a, a, b, b, b
			// give two columns.
			if (c != currentLetter) {
				currentLetter = c;
				currentCol = new LinkedList();
				pathLetters.add(currentCol);
			}
			currentCol.add(new SwipeNode(this, c, hits, weight, speedClass,
					x, y, corner));
		}
		return pathLetters;
	}

	private void buildNodes(final List pathLetters) {
		/* create swipe path */
		this.nodes = new LinkedList();
		int swipeDist = 0;
		SwipeNode prevNode = null;
		for (int col = 0; col < pathLetters.size(); col++) {
			final List pathCol = (List) pathLetters.get(col);
			SwipeNode thisNode;
			// The first column keeps its first node, the last column its last node, and a
			// single-node column that node. Other columns keep the slowest corner, else the second
			// node when every speed is at least 1.7, else the slowest node.
			if (col == 0) {
				/* first character is always good */
				thisNode = (SwipeNode) pathCol.get(0);
			} else if (col == pathLetters.size() - 1) {
				/* final character is always good */
				thisNode = (SwipeNode) pathCol.get(pathCol.size() - 1);
			} else if (pathCol.size() == 1) {
				/*
				 * a single character is unambiguous (this is not always correct)
				 */
				thisNode = (SwipeNode) pathCol.get(0);
			} else {
				int minSpeedIndex = findCornerIndex(pathCol);
				if (minSpeedIndex != -1) {
					/* pick the slowest corner */
					thisNode = (SwipeNode) pathCol.get(minSpeedIndex);
				} else if (allFast(pathCol)) {
					/*
					 * fast ones are little help (this is not always correct)
					 */
					thisNode = (SwipeNode) pathCol.get(1);
				} else {
					/*
					 * choose remaining element with minimum speed
					 */
					minSpeedIndex = findMinSpeedIndex(pathCol);
					thisNode = (SwipeNode) pathCol.get(minSpeedIndex);
				}
			}
			// Distances chain through kept nodes only: kept nodes at (0,0), (3,4) and (6,8) give
			// matchDist 0, 5, 5 and swipeDist 0, 5, 10.
			int matchDist = 0;
			if (prevNode != null) {
				matchDist = editDistance(prevNode.x, prevNode.y, thisNode.x,
						thisNode.y);
			}
			thisNode.setMatchDist(matchDist);
			swipeDist += matchDist;
			thisNode.setSwipeDist(swipeDist);
			nodes.add(thisNode);
			prevNode = thisNode;
		}
	}

	private void countCorners() {
		for (int col = 0; col < nodes.size(); col++) {
			SwipeNode currentNode = (SwipeNode) nodes.get(col);
			// The first node never counts as very slow, matching verySlowCountUpTo, while corners
			// count at every column.
			if (col > 0 && col < nodes.size()
					&& currentNode.speedClass == SpeedClass.VERY_SLOW) {
				verySlowCount++;
			}
			if (currentNode.corner) {
				cornerCount++;
			}
		}
		length = nodes.size();
	}

	/**
	 * Builds one row's candidate letters: the row's letters whose findChild distance is below a
	 * cutoff, plus at most one alternate.
	 */
	private List makeCandidates(final int length, final int row, char c,
			final int x, final int y, final char[] chars,
			final SpeedClass speedClass, final boolean corner,
			final List alternateChars) {
		final List hits = new LinkedList();

		/* search radius multiplier depends on position, speed and corner */
		float radiusMultiplier;
		// Order matters: the input's first and last rows win over speed and corner, and a very
		// fast non-corner row gets the smallest multiplier.
		if (row == 0) {
			radiusMultiplier = 3.4f;
		} else if (row == length - 1) {
			radiusMultiplier = 4.3f;
		} else if (speedClass == SpeedClass.VERY_FAST && !corner) {
			radiusMultiplier = 3.1f;
		} else if (corner) {
			radiusMultiplier = 5.6f;
		} else if (speedClass == SpeedClass.FAST) {
			radiusMultiplier = 3.7f;
		} else {
			radiusMultiplier = 3.5f;
		}

		/* get adjacent letters */
		final float cutoff = input.getCharCost(c) * radiusMultiplier;

		// The cutoff uses the swiped letter's cost before c is reassigned: a cost of 10 on a
		// corner gives 56, so distance 40 stays and 60 is dropped.
		for (char character : chars) {
			c = character;
			final int dist = input.findChild(x, y, c);
			if (dist < cutoff) {
				hits.add(new Candidate(this, c, false, dist));
			}
		}

		/* add alternate letters */
		if (alternateChars != null) {
			// With the limit at 0, the loop looks at the first alternate only.
			final int MAX_ALTERNATES = 0;
			for (int i = 0; i <= MAX_ALTERNATES && i < alternateChars.size(); i++) {
				final char alternateChar = ((Character) alternateChars.get(i))
						.charValue();
				if (!Character.isLetterOrDigit(alternateChar)) {
					continue;
				}
				// Candidate equality is by owner and letter, so an alternate already among the
				// hits is not added twice; a new alternate costs five times its letter cost.
				if (!hits.contains(new Candidate(this, alternateChar, true, 0))) {
					final int dist2 = (int) Math.round(input
							.getCharCost(alternateChar)
							* 5.0);
					hits.add(new Candidate(this, alternateChar, true,
							dist2));
				}
			}
		}
		return hits;
	}

	/**
	 * Three times the first kept letter's cost; PathSearcher divides typo sums by it and scales
	 * first-column penalties by it.
	 */
	public final float getRadius() {
		final char c = getLetter(0);
		return input.getCharCost(c) * 3.0f;
	}

	/**
	 * Returns the slowest corner's index, or -1 when the group has no corner.
	 */
	private static int findCornerIndex(final List options) {
		int minSpeedIndex = -1;
		double minSpeed = 100f;
		for (int opt = 0; opt < options.size(); opt++) {
			if (((SwipeNode) options.get(opt)).corner
					&& ((SwipeNode) options.get(opt)).speed < minSpeed) {
				minSpeed = ((SwipeNode) options.get(opt)).speed;
				minSpeedIndex = opt;
			}
		}
		return minSpeedIndex;
	}

	/**
	 * 1.7 is the VERY_FAST threshold, so this is true only when every node is very fast.
	 */
	private static boolean allFast(final List options) {
		for (Iterator opt = options.iterator(); opt.hasNext();) {
			if (((SwipeNode) opt.next()).speed < 1.7) {
				return false;
			}
		}
		return true;
	}

	private static int findMinSpeedIndex(final List options) {
		int minSpeedIndex = 0;
		double minSpeed = 1000f;
		for (int opt = 0; opt < options.size(); opt++) {
			if (((SwipeNode) options.get(opt)).speed < minSpeed) {
				minSpeed = ((SwipeNode) options.get(opt)).speed;
				minSpeedIndex = opt;
			}
		}
		return minSpeedIndex;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		int index = 0;
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			SwipeNode curr = (SwipeNode) it.next();
			sb.append(String.format("%-3d%s\n", index++, curr.toString()));
		}
		sb.append("cornerCount=").append(cornerCount).append("\n");
		sb.append("verySlowCount=").append(verySlowCount).append("\n");
		sb.append("length=").append(length);

		sb.append(this.newSwipe ? "\nNEW SWIPE\n" : "\nCONTINUATION\n");
		return sb.toString();
	}

	public final int getLength() {
		return this.length;
	}

	public final char getLetter(final int col) {
		return ((SwipeNode) nodes.get(col)).letter;
	}

	public final List getCandidates(final int col) {
		return ((SwipeNode) nodes.get(col)).candidates;
	}

	public final int getCornerCount() {
		return cornerCount;
	}

	public final int cornerCountUpTo(final int col) {
		int count = 0;
		for (int i = 0; i <= col; i++) {
			if (((SwipeNode) nodes.get(i)).corner) {
				count++;
			}
		}
		return count;
	}

	public final boolean isCorner(final int col) {
		return ((SwipeNode) nodes.get(col)).corner;
	}

	/**
	 * Starts at column 1, so the first node never counts, and columns at or past length are
	 * ignored.
	 */
	public final int verySlowCountUpTo(final int col) {
		int count = 0;
		for (int i = 1; i <= col; i++) {
			if (i < length
					&& ((SwipeNode) nodes.get(i)).speedClass == SpeedClass.VERY_SLOW) {
				count++;
			}
		}
		return count;
	}

	public final boolean isVerySlow(final int col) {
		return (col == 0 || col == nodes.size() - 1) ? false
				: ((SwipeNode) nodes.get(col)).speedClass == SpeedClass.VERY_SLOW;
	}

	/**
	 * An empty path yields the null character rather than failing.
	 */
	public final Character lastLetter() {
		if (length == 0) {
			return (char) '\0';
		}
		return getLetter(length - 1);
	}

	public final boolean isNewSwipe() {
		return newSwipe;
	}

	public final int getX(final int col) {
		return ((SwipeNode) nodes.get(col)).x;
	}

	public final int getY(final int col) {
		return ((SwipeNode) nodes.get(col)).y;
	}

	public final int getSwipeDist(final int col) {
		return ((SwipeNode) nodes.get(col)).swipeDist;
	}

	/* integer approximation of the distance between two points */
	static int editDistance(final int x1, final int y1, final int x2, final int y2) {

		// Approximates sqrt(dx^2 + dy^2) as about 0.961 * max + 0.398 * min of the absolute
		// differences, using shifts only.
		final int deltaX = x2 - x1;
		final int deltaY = y2 - y1;

		int ax = deltaX;
		int ay = deltaY;

		if (ax < 0) {
			ax = -ax;
		}
		if (ay < 0) {
			ay = -ay;
		}

		int max;
		int min;
		if (ay <= ax) {
			max = ax;
			min = ay;
		} else {
			max = ay;
			min = ax;
		}

		// The shifts give 246 * max + 102 * min, and the whole sum is shifted right by 8 because +
		// and - bind tighter than >>; for dx 3 and dy 4 that is (984 + 306) >> 8 = 5.
		return (max << 8) + (max << 3) - (max << 4) - (max << 1)
				+ (min << 7) - (min << 5) + (min << 3) - (min << 1) >> 8;
	}
}
