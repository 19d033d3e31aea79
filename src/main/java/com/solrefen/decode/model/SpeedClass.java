/*
 * Five speed buckets, slowest first, which SwipePath assigns from per-row weights.
 */
package com.solrefen.decode.model;

public enum SpeedClass {
	VERY_SLOW, SLOW, MEDIUM, FAST, VERY_FAST;
}
