package com.solrefen.android.emoji;

import android.graphics.drawable.Drawable;

import com.solrefen.tablet.AItypeKey;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bean that holds a copy of a key's fields together with its usage count and last use time.
 */
public final class KeyFrequency implements Serializable, Comparable {
	/**
	 * A new object counts as one use, made at creation time.
	 */
	long lastUsed = System.currentTimeMillis();
	long useCount = 1;
	boolean isCompact;
	int codeType;
	boolean isSticky;
	String lookupName;
	String shortName;
	int rowIndex;
	CharSequence label;
	boolean isSpecial;
	int sortOrder;
	boolean isOnRow;
	boolean isModifierKey;
	boolean isEnabledKey;
	String keyLabel;
	CharSequence hintText;
	int popupIndex;
	int[] codes;
	boolean isPressed;
	int edgeType;
	int edgeFlags;
	int gapWidth;
	float weightX;
	float weightY;
	float heightScale;
	Drawable icon;
	String tagName;
	String iconName;
	CharSequence caption;
	boolean isOn;
	int keyWidthType;
	CharSequence popupCharacters;
	int popupResId;
	boolean isHeld;
	boolean isRepeatable;
	boolean isSticky2;
	CharSequence text;
	boolean isFlagged;
	float scaleFactor;
	boolean isWide;
	boolean isHidden;
	int minX;
	int minY;
	int iconResId;
	int maxIndex;
	
	/**
	 * use this method to bump the usage of this object 
	 */
	public final void recordUse() {
		// Refreshes the timestamp as well as the count, so ties on count are broken by the latest
		// use.
		this.lastUsed = System.currentTimeMillis();
		useCount++;
	}

	@Override
	public final int compareTo(Object o) {
		// Casts the argument, so comparing with any other type throws ClassCastException.
		return compareByUsage((KeyFrequency)o);
	}
	
	/**
	 * comparable method to order their usage.
	 * @param freqToCompareTo
	 * @return a positive int if the given one was used more often (or, equally often, more recently) than this
	 */
	public final int compareByUsage(KeyFrequency freqToCompareTo) {
		// A null argument sorts after this one.
		if (freqToCompareTo == null) {
			return -1;
		}
		// Checks the sign instead of returning the long difference, which would lose bits in the
		// int result. E.g. this used 5 times and the other 3 times gives -1, so ascending sorts
		// put the most used first.
		long freqDiff = freqToCompareTo.useCount - this.useCount;
		if (freqDiff > 0) {
			return 1;
		}
		if (freqDiff < 0) {
			return -1;
		} 
		// Equal counts: the more recently used one sorts first.
		long lastUsedDiff = freqToCompareTo.lastUsed - this.lastUsed;
		if (lastUsedDiff > 0) {
			return 1;
		}
		if (lastUsedDiff < 0) {
			return -1;
		}
		return 0;
	}
	
	@Override
	public final String toString() {
		return "Frequency= " + useCount +  ", LastUsed=" + lastUsed;
	}
	
	/**
	 * Constructor from {@link AItypeKey}
	 * 
	 * @param key
	 *            the key to extract the fields from
	 */
	public KeyFrequency(AItypeKey key) {
		this.isCompact = key.showHint;
		this.codeType = key.rotation;
		this.isSticky = key.previewEnabled;
		this.lookupName = key.defaultKeyHint;
		this.shortName = key.alternateKeyHint;
		this.rowIndex = key.keySizeVisibleMode;
		this.label= plainText(key.defaultPopupCharacters);
		this.isSpecial= key.isRepeatableFunctionCode;
		this.sortOrder= key.hintPreviewResId;		
		this.isOnRow = key.resizeIcon;
		this.isModifierKey = key.modifier;
		this.isEnabledKey= key.isEditable;
		this.keyLabel= key.alternateChar;	
		this.hintText = plainText(key.alternatePopupChars);
		
		this.popupIndex = key.rowIndex;
		// The array reference itself is stored, so later changes to the key's codes are visible
		// here.
		this.codes = key.codes;
		this.isPressed = key.hasColorMask;
		this.edgeType = key.colorMask;
		this.edgeFlags = key.edgeFlags;		 
		this.gapWidth = key.functionCode;
		this.weightX = key.keyGap;
		this.weightY = key.keyWidth;
		this.heightScale= key.keyHeight;
		this.icon = key.hintIcon;
		this.tagName = key.hintText;
		this.iconName = key.keyHint;
		
		this.caption = plainText(key.label);
		this.isOn = key.on ;
		this.keyWidthType = key.keyCode;
		this.popupCharacters = plainText(key.popupCharacters);
		this.popupResId = key.popupResId;
		this.isHeld = key.pressed;
		this.isRepeatable= key.repeatable;
		this.isSticky2= key.sticky;
		this.text = plainText(key.text);
		
		this.isFlagged = key.isUpperKey;
		this.scaleFactor= key.heightFactor;
		this.isWide= key.isSwitcher;
		this.isHidden = key.isHintOnTheLeftSide;
		
		// The key's position is saved here under these names.
		this.minX = key.x;
		this.minY = key.y;
		
		this.iconResId = key.iconResId;
		this.maxIndex = key.iconPreviewResId;
		
	}

	private static CharSequence plainText(CharSequence value) {
		return value == null ? null : value.toString();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The Drawable cannot be serialized, so it is written as null.
		Drawable savedIcon = icon;
		icon = null;
		try {
			out.defaultWriteObject();
		} finally {
			icon = savedIcon;
		}
	}

	
	
}
