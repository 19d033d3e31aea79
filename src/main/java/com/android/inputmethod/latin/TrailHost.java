/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.android.inputmethod.latin;

public interface TrailHost {
}
