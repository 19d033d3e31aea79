/*
 * Static checks on packed input-type integers: each one masks off bit fields and compares them
 * with fixed values. isSingleLineTextType also rejects any variation listed in SPACE_LIKE_TYPES.
 */
package com.android.inputmethod.latin;

import android.text.InputType;

public final class InputTypeUtils
    implements InputType
{
    private static final int SPACE_LIKE_TYPES[] = {
        32, 128, 16, 144, 224
    };

    public static boolean isSpaceType(int i)
    {
        return i == 32 || i == 208;
    }

    public static boolean isPasswordType(int i)
    {
        // Only the low twelve bits count, so flag bits above them never change the result.
        int j = i & 0xfff;
        return j == 129 || j == 225 || j == 18;
    }

    public static boolean isWebPasswordType(int i)
    {
        return (i & 0xfff) == 145;
    }

    public static boolean isSingleLineTextType(int i)
    {
        // A class other than 1 returns false without checking the list; otherwise the first listed
        // variation found in bits 4 to 11 returns false.
        if(1 == (i & 0xf))
        {
            int j = i & 0xff0;
            int ai[] = SPACE_LIKE_TYPES;
            int k = ai.length;
            for(int l = 0; l < k; l++)
            {
                int i1 = ai[l];
                if(j == i1)
                    return false;
            }

            return true;
        } else
        {
            return false;
        }
    }
}
