/*
 * Kinds of keyboard sound that a SoundPlayer maps to sound ids.
 */
package com.android.inputmethod.latin;

public enum SoundType {
	
	KEYPRESS_RETURN_SOUND,
	KEYPRESS_DELETE_SOUND,
	KEYPRESS_SPACEBAR_SOUND,
	KEYPRESS_STANDARD_SOUND,
	AUTO_CORRECTION_SOUND;

}
