package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.HashMap;

public final class LocaleMatcher {

	private static final HashMap stringCache = new HashMap();
      private static final HashMap secondaryCache = new HashMap();
      /**
       * Shared with LocalizedResourceTask, which holds it while resources run under a temporary
       * locale.
       */
      static final Object lock = new Object();

      
	/**
	 * Compare two locale strings and get a score.
	 * 
	 * @param supported the first locale string.
	 * @param desired the second locale string.
	 * @return a numerical score.
	 */
    public static int matchLocaleScore(String supported, String desired) {
    	// Scores are not symmetric. Examples: en_US vs en_US gives 30, en vs en_GB 15, en_US vs
    	// en_US_x 20, en_US_x vs en_US 6, en_US vs en_GB 3, and another language 0.
    	int score = 0;
    	if (TextUtils.isEmpty(supported)) {
    		if (TextUtils.isEmpty(desired)) {
    			score = 30; // both empty
    		} else {
    			score = 10; // only the first one is empty
    		}
    	} else { // supported is not null or empty
	    	if (desired == null) {
	    		return 0;
	    	}
	    	// The limit of 3 keeps later underscores in the third part, so the default case cannot
	    	// occur.
	    	String [] parts1 = supported.split("_", 3);
	    	String [] parts2 = desired.split("_", 3);
	    	
	    	if (!parts1[0].equals(parts2[0])) {
	    		score = 0;
	    	} else { 
	    		int len = parts1.length; // len = 1,2,3
	    		switch (len) {
	    		case 1:
	    			if (1 == parts2.length) {
	    				score = 30;
	    			} else {
	    				score = 15;
	    			}
	    			break;
	    		case 2:
	    			if (1 == parts2.length) {
	    				score = 3;
	    			} else if (!parts1[1].equals(parts2[1])) {
	    				score = 3;
	    			} else if (3 == parts2.length) {
	    				score = 20;
	    			} else {
	    				score = 30;
	    			}
					break;
	    			
	    		case 3:
	    			if (1 == parts2.length) {
	    				score = 3;
	    			} else if (!parts1[1].equals(parts2[1])) {
	    				score = 3;
	    			} else if (2 == parts2.length) {
	    				score = 6;
	    			} else if (!parts1[2].equals(parts2[2])) {
	    				score = 6;
	    			} else {
	    				score = 30;
	    			}
					break;
						    			
	    		default:
					break;
	    		}
	    	}
    	}
		return score;
    }

}
