/*
 * Reads a fraction attribute from a styled attribute array, returning the caller's default when
 * the attribute is unset or holds another type.
 */
package com.solrefen.android.settings.preferences;

import android.content.res.TypedArray;
import android.util.TypedValue;

public final class FractionReader {

	public static float getFractionOrDefault(TypedArray keyboardAttrs, int id, float defaultValue) {
		final TypedValue tv = keyboardAttrs.peekValue(id);
		final boolean isFraction = tv != null && tv.type == TypedValue.TYPE_FRACTION;
		// With base and pbase both 1 the raw fraction comes back, so 50% and 50%p both yield 0.5.
		float ret = isFraction ? keyboardAttrs.getFraction(id, 1, 1, defaultValue) : defaultValue;
		return ret;
	}
}
