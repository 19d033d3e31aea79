/*
 * Plain data holder for one mistake parsed from a correction response.
 */
package com.evvofen.android.internal.lib.ws.response.model;

/**
 * Represents a mistake.
 *
 */

public final class MistakeInfo {

	public boolean canAddToDict;
	public int from, to;
}
