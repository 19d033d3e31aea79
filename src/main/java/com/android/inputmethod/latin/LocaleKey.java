/*
 * Key of two ints and a Locale for hash-based lookups; the hash is computed once in the
 * constructor from all three values.
 */
package com.android.inputmethod.latin;

import java.util.Arrays;
import java.util.Locale;

public final class LocaleKey
{
    public final int primary;
    public final int secondary;
    private final int hash;
    private Locale locale;

    public LocaleKey(int i, int j, Locale locale1)
    {
        primary = i;
        secondary = j;
        locale = locale1;
        hash = Arrays.hashCode(new Object[] {
            Integer.valueOf(i), Integer.valueOf(j), locale1
        });
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag = false;
        if(obj instanceof LocaleKey)
        {
            LocaleKey localekey = (LocaleKey)obj;
            // Locales are compared by reference, so two keys built with distinct but equal Locale
            // objects are unequal even though their hashes match.
            if(secondary == localekey.secondary && localekey.primary == primary && locale == localekey.locale)
                flag = true;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }
}
