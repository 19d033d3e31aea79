/*
 * Classifies key codes and AItypeKey objects by comparing their codes with fixed values, and turns
 * a code into a readable name for logs. Unlisted codes are quoted as characters or hex escapes.
 * Every predicate that takes a key returns false for a null key.
 */
package com.android.inputmethod.latin;

import android.util.Log;

import com.solrefen.tablet.AItypeKey;

public final class KeyCodeUtils
{
    public static boolean isSpaceChar(char c)
    {
        return c == ' ' || c == '\u00A0';
    }

    public static boolean isPrintable(int i)
    {
        // Anything at or above 32 counts as printable, including every code past the ASCII range.
        return i >= 32;
    }

    public static String keyCodeToName(int i)
    {
        Object obj;
        switch(i)
        {
        default:
            // Unlisted codes fall through to here. Below 32 they give a backslash-u escape with
            // two hex digits, below 256 the quoted character itself (65 gives 'A'), and otherwise
            // a four-digit escape. A negative code is logged as a warning and then takes the first
            // form with its full 32-bit hex, so -4 prints fffffffc.
            if(i <= 0)
                Log.w("KeyCodes", (new StringBuilder("Unknown non-positive key code=")).append(i).toString());
            if(i < 32)
                obj = String.format("'\\u%02x'", new Object[] {
                    Integer.valueOf(i)
                });
            else
            if(i < 256)
                obj = String.format("'%c'", new Object[] {
                    Integer.valueOf(i)
                });
            else
                obj = String.format("'\\u%04x'", new Object[] {
                    Integer.valueOf(i)
                });
            break;

        case -12:
            obj = "unspec";
            break;

        case -10:
            obj = "languageSwitch";
            break;

        case -9:
            obj = "actionPrevious";
            break;

        case -8:
            obj = "actionNext";
            break;

        case -7:
            obj = "actionEnter";
            break;

        case -6:
            obj = "shortcut";
            break;

        case -5:
            obj = "delete";
            break;

        case -3:
            obj = "text";
            break;

        case -2:
            obj = "symbol";
            break;

        case -1:
            obj = "shift";
            break;

        case 9:
            obj = "tab";
            break;

        case 10:
            obj = "enter";
            break;

        case 122:
            obj = "settings";
            break;
        }
        return ((String) (obj));
    }

    public static boolean isModifierKey(AItypeKey aitypekey)
    {
        // True if keyCode is one of eight fixed negative codes, or if the key has no label and its
        // functionCode passes isUnusedKeyCode.
        return aitypekey != null && (aitypekey.keyCode < 0 && (-461 == aitypekey.keyCode || -470 == aitypekey.keyCode || -458 == aitypekey.keyCode || -471 == aitypekey.keyCode || -459 == aitypekey.keyCode || -453 == aitypekey.keyCode || -464 == aitypekey.keyCode || -465 == aitypekey.keyCode) || aitypekey.label == null && isUnusedKeyCode(aitypekey.functionCode));
    }

    public static boolean isUnusedKeyCode(int i)
    {
        // Only -461 and -470 match.
        return i < 0 && (-461 == i || -470 == i);
    }

    /** -459 is the clipboard key. */
    public static boolean isClipboardKeyCode(int i)
    {
        return i == -459;
    }

    public static boolean isActionKey(AItypeKey aitypekey)
    {
        // Action keys are those with codes -7, -8 or -9, the same codes keyCodeToName names
        // actionEnter, actionNext and actionPrevious.
        return aitypekey != null && (-7 == aitypekey.keyCode || -8 == aitypekey.keyCode || -9 == aitypekey.keyCode);
    }

    public static boolean isSpaceKey(AItypeKey aitypekey)
    {
        return aitypekey != null && 32 == aitypekey.keyCode;
    }
}
