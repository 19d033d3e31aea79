/*
 * Holds two fixed int constants named as drawable resource identifiers.
 */
package com.evvofen.android.internal;

public final class DrawableRes {
        public static final int deleteIcon = 2130837916;
        public static final int singleButtonBackground = 2130837930;
}
