package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

/**
 * This is a simple key detector, which finds the closest key to the touched point within a
 * maximum radius.
 */
public final class NearestKeyFinder extends KeyDetector {
	
	/**
	 * The radius after which no key is selected. This is a squared value.
	 */
	private final int radiusSquared;
	
	/**
	 * The radius used for touches above the keyboard. This is a squared radius. 
	 */
	private final int farRadiusSquared;
	
	@SuppressWarnings("unused")
	private static final String TAG = NearestKeyFinder.class.getName();
	
	/**
	 * Constructs a key detector.
	 * @param radius the maximum radius after which there is no key touched.
	 */
	public NearestKeyFinder(float radius) {

		// Squared once so distances compare without square roots. For example, radius 10 gives
		// 100, and the far limit of 200 reaches about 14.1.
		this.radiusSquared = (int) (radius * radius);
		this.farRadiusSquared = radiusSquared * 2;		
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
	
	@Override
	public AItypeKey getKeyAt(final int unscaledX,
		final int unscaledY) {
		
        final int x = adjustX(unscaledX);
        final int y = adjustY(unscaledY);
        
		// The raw, unadjusted y decides, so touches above the keyboard get the larger limit.
		int minDistance = unscaledY < 0 ? farRadiusSquared : radiusSquared;
		
		AItypeKey result = null;
		
		for (AItypeKey key : keys) {				
			final int dist = key.squaredDistanceToEdge(x, y);
			// Strictly less, so a key exactly at the limit is skipped and ties keep the earlier
			// key. No key within range gives null.
			if (dist < minDistance) {
				result = key;
				minDistance = dist;
			}
		}
		
		return result;
	}
}
