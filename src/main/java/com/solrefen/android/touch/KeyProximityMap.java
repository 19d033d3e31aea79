/*
 * Holds a keyboard layout's key rectangles, codes and touch anchors, and precomputes per-key
 * centers, lowercased code lookups in both directions and a table of integer distances between key
 * centers. The constructor copies the caller's arrays into fixed tables sized for MAX_KEY_COUNT
 * keys and then runs precompute, so the lookups afterwards read only that stored state.
 * normalizedDistance scores a touch point against a key as squared distance over squared radius,
 * putting every key on the same scale.
 */
package com.solrefen.android.touch;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.FloatMath;
import android.util.SparseIntArray;

import com.solrefen.android.ApiLevel;

public final class KeyProximityMap {
	
	/**
	 * Upper bound for keyCount: the copies and precompute index these tables by key, so more keys
	 * than this would overrun them.
	 */
	private final static int MAX_KEY_COUNT = 84;
	
	/**
	 * Static, so every new map overwrites these coordinates for all instances; the constructor
	 * copies exactly 640 entries from its caller.
	 */
	private static final int[] coordinates = new int[640];
	private int[] keyLeft = new int[MAX_KEY_COUNT];
	private int[] keyTop = new int[MAX_KEY_COUNT];
	private int[] keyWidth = new int[MAX_KEY_COUNT];
	private int[] keyHeight = new int[MAX_KEY_COUNT];
	private int[] keyCodes = new int[MAX_KEY_COUNT];
	private float[] anchorX = new float[MAX_KEY_COUNT];
	private float[] anchorY = new float[MAX_KEY_COUNT];
	private float[] anchorWeight = new float[MAX_KEY_COUNT];
	private SparseIntArray codeToIndex = new SparseIntArray();
	private int[] indexToCode = new int[MAX_KEY_COUNT];
	private int[] centerX = new int[MAX_KEY_COUNT];
	private int[] centerY = new int[MAX_KEY_COUNT];
	
	private final float width, height, diagonal;
	private final int keyCount;
	/**
	 * Symmetric, zero on the diagonal, filled only for the first keyCount rows and columns.
	 */
	private int[][] distances = new int[MAX_KEY_COUNT][MAX_KEY_COUNT];
	private final float radius;
	private final float radiusSquared;
	private final float slope;
	private final float ratio;
	private final int rows;
	private final int cols;
	private final boolean valid;
	private final String name;
	
	/**
	 * Each per-key input array must hold at least keyCount entries, since all are copied up to
	 * that length.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public KeyProximityMap(final String name, final float w, final float h, final float radius, final float slope,
			final int[] allCoordinates,
			final int keyCount,
			final int[] leftCoordinates,
			final int[] topCoordinates,
			final int[] width,
			final int[] height,
			final int[] codes,
			final float[] anchorX,
			final float[] anchorY,
			final float[] anchorWeight
			) {
		this.radius = radius;
		radiusSquared = radius * radius;
		this.slope = slope;
		final float nSlope = slope / radius;
		// Example: slope 5 and radius 10 give nSlope 0.5 and ratio 1.25.
		ratio = 1 + nSlope * nSlope;
		// Ceiling divisions: rows counts 10-unit bands of w and cols 4-unit bands of h, so w 95
		// gives 10 rows and h 40 gives 10 cols.
		rows = (int)((w + 10 - 1) / 10);
		cols = (int)((h + 4 - 1) / 4);
		this.keyCount = keyCount;
		this.width = w;
		this.height = h;
		this.diagonal = ApiLevel.isJellyBeanMr1OrLater() ? FloatMath.hypot(w,h) : (float)Math.hypot(w,h);
		// valid requires a positive key count and every per-key array non-null and non-empty; it
		// decides whether normalizedDistance uses anchors or key centers.
		valid = (keyCount > 0 &&
				isNonEmpty(leftCoordinates) &&
				isNonEmpty(topCoordinates) &&
				isNonEmpty(width) &&
				isNonEmpty(height) &&
				isNonEmpty(codes) &&
				isNonEmpty(anchorX) &&
				isNonEmpty(anchorY) &&
				isNonEmpty(anchorWeight));
		codeToIndex.clear();
		// After these two assignments keyWidth and keyHeight refer to the caller's arrays
		// themselves, so the copies below write those arrays onto themselves.
		this.keyWidth = width;
		this.keyHeight = height;
		System.arraycopy(allCoordinates, 0, coordinates, 0, 640);
		System.arraycopy(leftCoordinates, 0, keyLeft, 0, keyCount);
		System.arraycopy(topCoordinates, 0, keyTop, 0, keyCount);
		System.arraycopy(width, 0, keyWidth, 0, keyCount);
		System.arraycopy(height, 0, keyHeight, 0, keyCount);
		System.arraycopy(codes, 0, keyCodes, 0, keyCount);
		System.arraycopy(anchorX, 0, this.anchorX, 0, keyCount);
		System.arraycopy(anchorY, 0, this.anchorY, 0, keyCount);
		System.arraycopy(anchorWeight, 0, this.anchorWeight, 0, keyCount);
		this.name = name;
		
		// Must run after the copies, since it reads the copied rectangles and codes.
		precompute();
	}
	
	private static boolean isNonEmpty(final int[] array) {
		return array != null && array.length > 0;
	}
	
	private static boolean isNonEmpty(final float[] array) {
		return array != null && array.length > 0;
	}
	
	public final boolean isValid() {
		return valid;
	}
	
	
	public final int getKeyCount() {
		return keyCount;
	}
	
	// not public
	final float getAnchorWeight(final int keyIndex) {
		return anchorWeight[keyIndex];
	}
	
	final float getAnchorX(final int keyIndex) {
		return anchorX[keyIndex];
	}

	final float getAnchorY(final int keyIndex) {
		return anchorY[keyIndex];
	}
	
	// not public
	final float normalizedDistance(final int keyIndex, final int x, final int y, final float scaling) {
		final boolean validKeyIndex = keyIndex >= 0;

		// With anchors, x is the anchor; without them it is the key center, or 0 for a negative
		// index.
		final float ax = valid ? anchorX[keyIndex] : (validKeyIndex ? centerX[keyIndex] : 0);
		
		final float ay0 = validKeyIndex ? centerY[keyIndex] : 0;
		
		// scaling blends y from the key center toward the anchor: 0 keeps the center, 1 uses the
		// anchor, 0.5 lands halfway.
		final float ay = valid ? ay0 + (anchorY[keyIndex] - ay0) * scaling : ay0;
		
		final float dx = ax - x;
		final float dy = ay - y;
		final float dex = dx;
		final float dey = dy;
		final float r = radius;
		// Example: radius 10 and a point 3 across and 4 down from the blended anchor gives 25 /
		// 100 = 0.25; a result of 1 means exactly one radius away.
		return (dex * dex + dey * dey) / (r * r);
	}
	
	final int indexOf( final int code )
	{
		if (keyCount == 0)
			return -1;
		// Lowercased to match how precompute stored codes, so upper- and lower-case letters find
		// the same key.
		final int c = Character.toLowerCase(code);
		// An unmapped code or an empty map yields -1.
		return codeToIndex.get(c, -1);
	}
	
	final int codeAt(final int keyIndex) {
		// Out-of-range indexes give -1 rather than reading table slots beyond keyCount.
		return keyIndex >= 0 && keyIndex < keyCount ? indexToCode[keyIndex] : -1;
	}
	
	private void precompute() {
		for (int i = 0; i < keyCount; i++) {
			final int code = keyCodes[i];
			final int chr = Character.toLowerCase(code);
			// Integer centers; odd widths round down, so a key at left 0 with width 25 has center
			// 12.
			centerX[i] = keyLeft[i] + keyWidth[i] / 2;
			centerY[i] = keyTop[i] + keyHeight[i] / 2;
			// With duplicate codes after lowercasing, the later key wins the code lookup while
			// indexToCode keeps both.
			codeToIndex.put(chr, i);
			indexToCode[i] = chr;
		}
		
		for (int i = 0; i < keyCount; i++) {
			distances[i][i] = 0;
			for (int j = i + 1; j < keyCount; j++) {
				// Distances are truncated to whole units: centers 3 and 4 apart give exactly 5,
				// while centers 1 and 1 apart give 1.
				distances[i][j] = GeometryUtils
						.distanceInt(centerX[i], centerY[i], centerX[j], centerY[j]);
				distances[j][i] = distances[i][j];
			}
		}
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public final float getRadius() {
		return radius;
	}
}
