/*
 * Holds a language code, a region that starts as US, and a View. parseRegion maps region strings
 * to Region2, and getLocaleName turns the region back into "UK" or "US".
 */
package com.evvofen.android.internal.settings;

import android.view.View;

public class LanguageSettings {

	private String code;
	private Region2 region = Region2.US;
	private View view;

	public final void setCode(String code)
	{
		this.code = code;
	}

	public final String getCode()
	{
		return this.code;
	}
	
	public final void setRegion(Region2 region)
	{
		this.region = region;
	}
	
	public static Region2 parseRegion(String name)
	{
		if (name != null)
		{
			// "UK" must match case exactly, while "en_GB" ignores case. This check runs before
			// startsWith("en"), so "en_GB" does not turn into US.
			if (name.equals("UK") || name.equalsIgnoreCase("en_GB"))
			{
				return Region2.UK;
			}

			// Any other name starting with lowercase "en", for example "en_AU", maps to US.
			if (name.equals("US") || name.equalsIgnoreCase("en_US") || name.startsWith("en"))
			{
				return Region2.US;
			}
		}

		// Null or unmatched names, such as "fr" or "EN_AU", return null rather than throwing.
		return null;
	}

	public final String getLocaleName()
	{
		// Any region other than UK, including null after setRegion(null), yields "US".
		return (region == Region2.UK ? "UK" : "US");
	}
	
	public final void setView(View aView)
	{
		this.view = aView;
	}

	public final View getView()
	{
		return view;
	}

}
