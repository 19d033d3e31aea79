/*
 * Creates a raw ArrayList with the given initial capacity.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;

public final class ArrayListFactory
{

    public static ArrayList newArrayList(final int size)
    {
        return new ArrayList(size);
    }
}
