/*
 * Sets or copies the first two elements of int arrays; an array shorter than two throws
 * ArrayIndexOutOfBoundsException.
 */
package com.android.inputmethod.latin;

public final class IntArrayUtils
{
    public static void setPair(int[] arr, int first, int second)
    {
        arr[0] = first;
        arr[1] = second;
    }

    public static void copyPair(int[] to, int[] from)
    {
        to[0] = from[0];
        to[1] = from[1];
    }
}
