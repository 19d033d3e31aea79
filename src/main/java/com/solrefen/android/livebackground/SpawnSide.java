package com.solrefen.android.livebackground;

/**
 * Sides from which a particle can start.
 */
public enum SpawnSide {

	/** Particle will start within draw boundaries */
	INSIDE,
	/** Particle will start above draw boundaries and fall in */
	ABOVE,
	/** Particle will start below draw boundaries and float up */
	BELOW,
	/**
	 * Particle will start to the left of the draw boundaries and move to the
	 * right
	 */
	LEFT,
	/**
	 * Particle will start to the right of the draw boundaries and move to the
	 * left
	 */
	RIGHT,
	/**
	 * applySpawnSide has no case for this value, so the position is left as it was.
	 */
	RANDOM
}
