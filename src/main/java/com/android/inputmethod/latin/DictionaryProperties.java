/*
 * Properties preloaded with the IME's application context under the key "Context", so callers only
 * add their own entries.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import java.util.Properties;

final class DictionaryProperties extends Properties {
     DictionaryProperties(final LatinIME ime) {
      	super();
        Context appContext = ime.getApplicationContext();
        put("Context", appContext);
    }
}
