/*
 * Static helpers that read theme values from raw XML attributes by index: colors, dimensions in
 * pixels, comma-separated color and float lists, and color state lists. A resource reference wins
 * when present; otherwise the literal string is parsed. readColor and readDimension log bad input
 * and fall back to the caller's default, while the array readers let parse errors escape to the
 * caller.
 */
package com.solrefen.android.keyboardtheme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

public class ThemeAttributes {
	private static final String LOG_TAG = ThemeAttributes.class.getName();

	static public int readColor(Resources resources, AttributeSet attrs,
			int index, int defaultColor) {
		// 0 means the attribute is a literal, not a resource reference.
		int colorResource = attrs.getAttributeResourceValue(index, 0);
		int color;
		if (colorResource == 0) {
			color = defaultColor;
			String colorStringValue = attrs.getAttributeValue(index);
			if (!TextUtils.isEmpty(colorStringValue)) {
				try {
					// Accepts forms such as "#FF0000", giving opaque red 0xFFFF0000; a parse
					// failure keeps defaultColor.
					color = Color.parseColor(colorStringValue);
				} catch (Exception e) {
					Log.e("KeyboardViewTheme",
							"Error reading attribute "
									+ attrs.getAttributeName(index) + ", stringValue="
									+  colorStringValue + ", resourceValue="
									+ colorResource, e);
				}
			}
		} else {
			color = resources.getColor(colorResource);
		}
		return color;
	}
	
	/**
	 * @param defaultDpValue default value in dp (will be converted to pixels) 
	 * @return the dimension in pixels
	 */
	static public float readDimension(Resources resources, AttributeSet attrs, int index, float defaultDpValue) {
		String stringValue = attrs.getAttributeValue(index);
		// its a percentage value
		boolean isPercentageValue = !TextUtils.isEmpty(stringValue) && stringValue.contains("%");
		// A percent value is a share of the screen: "50%w" becomes "50w", its last character w
		// picks the width, and 50 / 100 times a 1080 pixel width gives 540.
		if (isPercentageValue) {
			try {
				String percentValueWithoutPercentSign = stringValue.replace("%", "");
				// take the suffix of w or h
				String widthOrHeightPercentageSuffix = percentValueWithoutPercentSign.substring(percentValueWithoutPercentSign.length()-1,percentValueWithoutPercentSign.length());
				//percentage value without any suffix (w or h)
				percentValueWithoutPercentSign = percentValueWithoutPercentSign.replace(widthOrHeightPercentageSuffix, "");
				float percentValueFloat = Float.valueOf(percentValueWithoutPercentSign) / 100;
				if (widthOrHeightPercentageSuffix.equalsIgnoreCase("w")) {
					return resources.getDisplayMetrics().widthPixels * percentValueFloat;
				} else if (widthOrHeightPercentageSuffix.equalsIgnoreCase("h")) {
					return resources.getDisplayMetrics().heightPixels * percentValueFloat;
				} else {
					stringValue = percentValueWithoutPercentSign.replace("dip", "");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "not a float value: " + attrs.getAttributeName(index) + ", stringValue=" 
						+ attrs.getAttributeValue(index) + ", resourceValue=" + attrs.getAttributeResourceValue(index, 0));
				// Any parse failure in the percent path returns the default, converted from dp.
				return defaultDpValue * resources.getDisplayMetrics().density;	
			}
		} else if (attrs.getAttributeResourceValue(index, 0) != 0) {
			// return pixels
			// check resource value
			return resources.getDimension(attrs.getAttributeResourceValue(index, 0));
		}
		float result = 0;
		
		boolean needToCheckPixels = attrs.getAttributeResourceValue(index, 0) == 0 ;
		if (needToCheckPixels) {
			int type = TypedValue.COMPLEX_UNIT_PX; // default
			if (!TextUtils.isEmpty(stringValue)) {
				// Unit suffixes are checked in this order and the first one found is stripped; a
				// bare number such as "24" stays in pixels and returns 24.
				if (stringValue.contains("dip")) {			
					stringValue = stringValue.replace("dip", "");
					type = TypedValue.COMPLEX_UNIT_DIP;
				} else if (stringValue.contains("dp")) {			
					stringValue = stringValue.replace("dp", "");
					type = TypedValue.COMPLEX_UNIT_DIP;
				} else if (stringValue.contains("in")) {			
					stringValue = stringValue.replace("in", "");
					type = TypedValue.COMPLEX_UNIT_IN;
				} else if (stringValue.contains("sp")) {			
					stringValue = stringValue.replace("sp", "");
					type = TypedValue.COMPLEX_UNIT_SP;
				} else if (stringValue.contains("mm")) {			
					stringValue = stringValue.replace("mm", "");
					type = TypedValue.COMPLEX_UNIT_MM;
				}
			}
			float floatValue = -1;
			try {
				// A null or empty string throws here and ends in the default below.
				floatValue = Float.valueOf(stringValue);
				DisplayMetrics metrics = resources.getDisplayMetrics();
				switch (type) {
				case TypedValue.COMPLEX_UNIT_PX:
					return floatValue;
				case TypedValue.COMPLEX_UNIT_DIP:
					// E.g. "8dp" at density 2.0 gives 16 pixels.
					return floatValue * metrics.density;
				case TypedValue.COMPLEX_UNIT_IN:
					return floatValue * metrics.xdpi;
				case TypedValue.COMPLEX_UNIT_SP:
					return floatValue * metrics.scaledDensity;
				case TypedValue.COMPLEX_UNIT_MM:
					// 0.03937008 is inches per millimetre, so 10 mm at an xdpi of 320 gives about
					// 126 pixels.
					return floatValue * metrics.xdpi * 0.03937008F;
				case TypedValue.COMPLEX_UNIT_PT:
					return floatValue * metrics.xdpi * 0.013888889F;
				default:
					return 0;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "not a float value: " + attrs.getAttributeName(index) + ", stringValue=" 
						+ attrs.getAttributeValue(index) + ", resourceValue=" + attrs.getAttributeResourceValue(index, 0));
			}
		}
		
		Log.e(LOG_TAG, "getDimensionPixelSize for " + attrs.getAttributeName(index) + ", stringValue=" 
				+ attrs.getAttributeValue(index) + ", resourceValue=" + attrs.getAttributeResourceValue(index, 0));	
		// E.g. a 4 dp default at density 1.5 gives 6 pixels.
		result = defaultDpValue * resources.getDisplayMetrics().density;
		return result;
	}

	static public int[] readColorArray(AttributeSet attrs, int index) {
		String stringValue = attrs.getAttributeValue(index);
		String[] stringColors= stringValue.split(",");
		int[] colors = new int[stringColors.length];
		for (int i = 0; i < colors.length; i++) {
			// Entries are not trimmed, so " #00FF00" after a comma and space stays 0;
			// "#FF0000,red" gives {0xFFFF0000, 0}.
			String currentColor = stringColors[i];
			// only literal #colors are parsed, other entries stay 0
			if ( currentColor.startsWith("#")) {
				// parseColor throws on a malformed # entry, and the exception leaves this method.
				colors[i] = Color.parseColor(currentColor);
			} 
		}
		return colors;
	}
	
	static public float[] readFloatArray(AttributeSet attrs, int index) {
		String stringValue = attrs.getAttributeValue(index);
		String[] stringFloats = stringValue.split(",");
		float[] result = new float[stringFloats.length];
		for (int i = 0; i < result.length; i++) {
			String currentFloat = stringFloats[i];
			// parseFloat ignores surrounding spaces, so "0.5, 1" gives {0.5, 1.0}; a bad entry
			// throws out of the method.
			result[i] = Float.parseFloat(currentFloat); 
		}
		return result;
	}

	static public ColorStateList readColorStateList(Resources resources, AttributeSet attrs, int index) {
		// TODO support non resource color state lists as well
		int columnsColorResource = attrs.getAttributeResourceValue(index, 0);
		// A literal value leaves the id at 0, which Resources cannot resolve and reports with
		// NotFoundException.
		return resources.getColorStateList(columnsColorResource);
	}
}
