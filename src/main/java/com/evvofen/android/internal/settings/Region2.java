package com.evvofen.android.internal.settings;

/**
 * Regional variants of the language.
 */
public enum Region2 {
	/**
	 * LanguageSettings defaults to US and reports every non-UK region as "US".
	 */
	US,
	UK
}
