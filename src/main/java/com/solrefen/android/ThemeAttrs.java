/*
 * The id names a theme attribute; the style it points to is resolved from the current theme, not
 * stored here.
 */
package com.solrefen.android;

/** Attr resource ids read by the code. */
public final class ThemeAttrs {
    public static final int keyboardViewStyle = R.attr.keyboardViewStyle;
}
