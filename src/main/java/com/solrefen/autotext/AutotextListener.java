/*
 * Receives the autotext map through one update callback.
 */
package com.solrefen.autotext;

import java.util.HashMap;

public interface AutotextListener
{
	public void onMapUpdated(HashMap map);
}
