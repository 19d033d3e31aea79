package com.solrefen.android.livebackground;

/**
 * Enumerated axis selection.
 * 
 * 
 * 
 */
public enum Axis {
	/**
	 * Selects which velocity limit setMaxVelocity and setMinVelocity change.
	 */
	AXIS_X, AXIS_Y
}
