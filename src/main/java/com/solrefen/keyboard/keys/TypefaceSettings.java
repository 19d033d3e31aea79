/*
 * Caches the chosen font families for key text, key hints and candidates in static fields, loaded
 * together from shared preferences on the first getter call after a reset. invalidateSettings
 * marks the cache stale so the next getter reloads all three. Stored values are indexes into
 * FontFamily.values(), with -1 meaning none chosen.
 */
package com.solrefen.keyboard.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.solrefen.android.settings.preferences.AppPreferences;

/**
 * 
 * Caching for the current font preferences.
 */
public final class TypefaceSettings
{

	private static FontFamily textTypeface;
	private static FontFamily hintTypeface;
	private static FontFamily candidateTypeface;
	private static int textTypefaceIndex;
	private static int hintTypefaceIndex;
	private static int candidateTypefaceIndex;
	/**
	 * Starts true so the first getter loads preferences; invalidateSettings sets it back.
	 */
	private static boolean settingsStale = true;

	/**
	 * Loads font preferences and assigns to members
	 */
	private static void loadPreferences()
	{
		final SharedPreferences preferences = AppPreferences.getPreferences();
		textTypefaceIndex = preferences.getInt("key_text_typeface", -1);
		hintTypefaceIndex = preferences.getInt("key_hint_typeface", -1);
		candidateTypefaceIndex = preferences.getInt("candidate_typeface", -1);
		// A -1 index leaves the FontFamily field unchanged: null on the first load, otherwise the
		// value from an earlier load. An index outside FontFamily.values() throws
		// ArrayIndexOutOfBoundsException.
		if (textTypefaceIndex != -1)
			textTypeface = FontFamily.values()[textTypefaceIndex];

		if (hintTypefaceIndex != -1)
			hintTypeface = FontFamily.values()[hintTypefaceIndex];

		if (candidateTypefaceIndex != -1)
			candidateTypeface = FontFamily.values()[candidateTypefaceIndex];

		settingsStale = false;
	}

	public static FontFamily getTextTypeface()
	{
		if (settingsStale)
			loadPreferences();

		return textTypeface;
	}

	public static FontFamily getHintTypeface()
	{
		if (settingsStale)
			loadPreferences();

		return hintTypeface;
	}

	public static FontFamily getCandidateTypeface()
	{
		if (settingsStale)
			loadPreferences();

		return candidateTypeface;
	}

	public static int getTextTypefaceIndex()
	{
		if (settingsStale)
			loadPreferences();

		return textTypefaceIndex;
	}

	public static int getHintTypefaceIndex()
	{
		if (settingsStale)
			loadPreferences();

		return hintTypefaceIndex;
	}

	public static int getCandidateTypefaceIndex()
	{
		if (settingsStale)
			loadPreferences();

		return candidateTypefaceIndex;
	}

	public static void invalidateSettings()
	{
		settingsStale = true;
	}

	/**
	 * index must be a valid position in FontFamily.values(); -1 or any other out-of-range value
	 * throws.
	 */
	public static Typeface typefaceAt(Context context, int index)
	{
		FontFamily typefaceName = FontFamily.values()[index];
		return typefaceName.loadTypeface(context);
	}

	/**
	 * Returns the position in FontFamily.values(), which matches what loadPreferences expects. A
	 * null argument matches nothing and gives -1.
	 */
	public static int indexOfTypeface(FontFamily typeface)
	{
		final FontFamily[] values = FontFamily.values();
		for (int i=0; i < values.length; i++)
		{
			FontFamily availableFontName = values[i];
			if (availableFontName.equals(typeface))
			{
				return i;
			}
		}
		return -1;
	}
}
