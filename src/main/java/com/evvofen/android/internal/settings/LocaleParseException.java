/*
 * Checked exception that carries only a message, passed on to Exception.
 */
package com.evvofen.android.internal.settings;

public final class LocaleParseException extends Exception
{
	public LocaleParseException(String message)
    {
        super(message);
    }

}
