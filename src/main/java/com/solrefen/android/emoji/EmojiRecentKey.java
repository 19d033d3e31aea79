/*
 * Rebuilds a keyboard key from a saved KeyFrequency record. Each key field gets back the value
 * that the KeyFrequency constructor took from it; icons are then reloaded from resource ids and
 * the locale is applied.
 */
package com.solrefen.android.emoji;

import android.content.res.Resources;
import android.inputmethodservice.Keyboard;

import com.solrefen.tablet.AItypeKey;

import java.util.Locale;

public class EmojiRecentKey extends AItypeKey {
	public EmojiRecentKey(Keyboard.Row parent, KeyFrequency keyFreq, Locale locale, Resources resources) {
		super(parent, locale);
		showHint = keyFreq.isCompact;
		rotation = keyFreq.codeType;
		previewEnabled = keyFreq.isSticky;
		defaultKeyHint = keyFreq.lookupName;
		alternateKeyHint = keyFreq.shortName;		
		keySizeVisibleMode = keyFreq.rowIndex;
		defaultPopupCharacters = keyFreq.label;
		isRepeatableFunctionCode = keyFreq.isSpecial;
		hintPreviewResId = keyFreq.sortOrder;		
		resizeIcon = keyFreq.isOnRow;
		modifier = keyFreq.isModifierKey;
		isEditable = keyFreq.isEnabledKey;
		alternateChar = keyFreq.keyLabel;
		
		alternatePopupChars = keyFreq.hintText;
		
		// Field names differ on the two sides, and the pairing is the reverse of the KeyFrequency
		// constructor: key.rowIndex was saved as popupIndex and comes back from it.
		rowIndex = keyFreq.popupIndex;
		codes = keyFreq.codes;
		hasColorMask = keyFreq.isPressed;
		colorMask = keyFreq.edgeType;
		edgeFlags = keyFreq.edgeFlags;		 
		functionCode = keyFreq.gapWidth;
		keyGap = keyFreq.weightX;
		keyWidth = keyFreq.weightY;
		keyHeight = keyFreq.heightScale;
		// KeyFrequency writes its icon as null when serialized, so after a load this hint icon is
		// null.
		hintIcon = keyFreq.icon;
		hintText = keyFreq.tagName;
		// Icons are reloaded by id rather than stored; an id of 0 means no icon, and maxIndex
		// holds the saved preview icon id.
		icon = keyFreq.iconResId == 0? null : resources.getDrawable(keyFreq.iconResId);
		iconPreview =  (keyFreq.maxIndex == 0) ? null : resources.getDrawable(keyFreq.maxIndex);		
		keyHint = keyFreq.iconName;
		
		label = keyFreq.caption;
		on = keyFreq.isOn;
		keyCode = keyFreq.keyWidthType;
		popupCharacters = keyFreq.popupCharacters;
		popupResId = keyFreq.popupResId;
		pressed = keyFreq.isHeld;
		repeatable = keyFreq.isRepeatable;
		sticky = keyFreq.isSticky2;
		text = keyFreq.text;
		this.row = parent;
		isUpperKey = keyFreq.isFlagged;
		heightFactor = keyFreq.scaleFactor;
		isSwitcher = keyFreq.isWide;
		isHintOnTheLeftSide = keyFreq.isHidden;
		isVisible = isVisibleInMode();
		applyLocale(locale);
	}

}
