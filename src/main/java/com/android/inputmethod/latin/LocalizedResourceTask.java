package com.android.inputmethod.latin;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * This is an abstract task utility class that will set locale to given locale - one exact locale, not a family,
 * even if a locale belonging to the same family of locales is already set. It will set it back before returning.
 * Calls are serialized on a shared lock.
 */
public abstract class LocalizedResourceTask {

	public final Object runWithLocale(Resources res, Locale desiredLocale) { 
    	Configuration resConf;
    	// execute runs inside the lock, so it must not wait on another thread that needs the same
    	// lock.
    	synchronized (LocaleMatcher.lock) {
    		resConf = res.getConfiguration();
        	Locale loc = resConf.locale;
        	try {
        		// Set the desired locale, if possible, and the function will restore it back to normal
        		if (desiredLocale != null && ! desiredLocale.equals(loc)) {
        			resConf.locale = desiredLocale;
        			res.updateConfiguration(resConf, null);
        		}
        		return execute();
            } finally {
        		// This is the same test as above, so the locale is restored only when it was
        		// changed, even if execute throws.
        		if (desiredLocale != null && ! desiredLocale.equals(loc)) {
            		resConf.locale = loc;
            		res.updateConfiguration(resConf, null);
        		}
            }
    	}
	}
	
	/**
	 * Do the payload. Will be called by the runWithLocale(Resources, Locale) function.
	 * @return the object. Whatever the subclass needs. 
	 */
	protected abstract Object execute();

}
