/*
 * Size rules applied by DrawableParticle.applySizeMode when a particle is resized.
 */
package com.solrefen.android.livebackground;

public enum SizeMode {
	NONE, RANDOM, SHRINK, INFLATE
}
