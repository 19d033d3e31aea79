/*
 * Holds a single fixed int constant named as an array resource.
 */
package com.evvofen.android.internal;

public final class ArrayRes {
        public static final int ARRAY = 2130968590;
}
