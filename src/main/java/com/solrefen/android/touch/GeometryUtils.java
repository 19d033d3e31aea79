/*
 * Plane geometry helpers for touch handling: point distances as float or truncated int, the angle
 * from one point to another, and the unsigned difference between two angles.
 */
package com.solrefen.android.touch;

public final class GeometryUtils {
	private static float roundToPrecision(float a) {
		// Values at or outside this range pass through unchanged.
		if (a < 1000 && a > 0.001f) { // truncate to four decimal places
			a *= 10000;
			a = (float) Math.floor(a);
			a /= 10000;
		}
		return a;
	}

	static float distance(final float x1, final float y1, final float x2, final float y2) {
		return (float) Math.hypot(x1 - x2, y1 - y2);
	}
	
	static int distanceInt(final int x1, final int y1, final int x2, final int y2) {
		return (int) distance(x1, y1, x2, y2);
	}
	
	static float angle(final float x1, final float y1, final float x2, final float y2) {
		final float dy = y1 - y2;
		final float dx = x1 - x2;
		return (dx == 0 && dy == 0) ? 0 : (float) Math.atan2(dy, dx);
	}

	/**
	 * Folds the absolute difference into [0, π]: for a = 3.0 and b = -3.0 the difference 6.0
	 * exceeds π, so 2π - 6.0 is returned, truncated to about 0.2831.
	 */
	static float normalizedAngleDiff(final float a, final float b) {
		float a1 = roundToPrecision(Math.abs(a - b));
		return a1 <= (float) Math.PI ? a1 : roundToPrecision((float)Math.PI * 2f - a1);
	}
}
