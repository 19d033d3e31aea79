/*
 * Orders keys by squared distance from one origin, nearest first, with equal distances comparing
 * as 0; setOrigin must be called before sorting.
 */
package com.solrefen.android.touch;

import com.solrefen.tablet.AItypeKey;

import java.util.Comparator;

public final class DistanceComparator implements Comparator {
	private int originX;
	private int originY;

	@Override
	public final int compare(Object a, Object b) {
		
		final AItypeKey ak = (AItypeKey)a;
		final AItypeKey bk = (AItypeKey)b;
		final int x = originX;
		final int y = originY;
		final int da = ak.squaredDistanceFrom(x, y);
		final int db = bk.squaredDistanceFrom(x, y);
		return da == db ? 0 : (da > db ? 1 : -1);
	}
	
	public final void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}
}
