/*
 * Lists the read-aloud choices, each carrying a display label in a private field.
 */
package com.solrefen.android.settings.preferences;

public enum ReadAloudMode {
	AUTOMATIC ("Automatic"),
	ALWAYS_READ("Always read"),
	NEVER_READ("Never read"),
 	CORRECTION_ONLY("Auto-corrections only");
 	
 	private final String label;
 	
 	private ReadAloudMode(String label) {
 		this.label = label;
 	}
    
}
