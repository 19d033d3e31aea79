/*
 * Button that, when built from XML attributes, takes its typeface from a font file in the app's
 * assets and gives its text a shadow colored by a textShadowColor attribute; each constructor
 * calls applyAttributes once the superclass is set up.
 */
package com.solrefen.android.ui.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;

import com.solrefen.android.keyboardtheme.ThemeAttributes;

public class AitypeButton extends Button {
	protected float	density;

	public AitypeButton(Context context) {
		super(context);
		applyAttributes(context, null);
	}

	public AitypeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public AitypeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	/**
	 * Density is stored for every constructor, but font and shadow are only read when attributes
	 * are passed in, so the Context-only constructor gets neither.
	 */
	protected void applyAttributes(Context context, AttributeSet attrs) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		if (attrs != null) {
			// font
			loadFont(context, attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "font"));
			// Attribute names are matched without a namespace; the shadow uses radius 1 with a 1
			// px downward offset, and readColor falls back to 0.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("textShadowColor".equals(attrs.getAttributeName(i))) {
					getPaint().setShadowLayer(1.0f, 0.0f, 1.0f, ThemeAttributes.readColor(getResources(), attrs, i, 0));
				}
			}
		}

	}

	/**
	 * An empty or null name leaves the typeface unchanged and returns true; a missing or
	 * unreadable file under fonts/ is logged and gives false.
	 */
	private boolean loadFont(Context context, String font) {
		if (!TextUtils.isEmpty(font)) {
			try {
				setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
			} catch (Exception e) {
				Log.e("AitypeButton", "Could not get typeface: " + e.getMessage());
				return false;
			}
		}

		return true;
	}
}
