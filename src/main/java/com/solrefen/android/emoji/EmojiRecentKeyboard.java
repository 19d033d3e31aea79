/*
 * Builds the recent-emoji keyboard in code instead of from XML. The frequency list is sorted and
 * laid out as emoji keys over three rows, followed by a fixed bottom row of mode, recent, category
 * and return keys. All keys end up in recentKeyList, which goes to setKeysAndLayout and is reused
 * when the top row mode changes. On phones, top row switching rebuilds keys in that same list; on
 * tablets it is left to TabletKeyboard.
 */
package com.solrefen.android.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyFactory;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.SpacerKey;
import com.solrefen.tablet.TabletKeyboard;
import com.android.inputmethod.latin.TopRowMode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public final class EmojiRecentKeyboard extends TabletKeyboard {

	/**
	 * Every key of the keyboard in row order; the top-row methods edit this list in place and lay
	 * it out again.
	 */
	private List recentKeyList;
	/** Set whenever the keys are rebuilt. */
	boolean needsRedraw;

	public EmojiRecentKeyboard(Context context, int layoutId, Locale locale, List frequencyList, KeyboardTheme2 keyboardTheme, Resources emojiResources) {
		super(context, layoutId, locale, false, keyboardTheme);
		// Sorts the caller's list in place by KeyFrequency's natural order, which decides which
		// emoji come first.
		Collections.sort(frequencyList);
		needsRedraw = true;

		// Four rows: three for emoji and a fixed bottom row. Rows 0 and 1 hold 10 emoji and row 2
		// holds 8 to leave room for the 1.5-wide delete key, so at most 28 emoji are shown and any
		// later ones are dropped.
		int keyboardRows = 4;
		int keysPerRow = 10;

		SparseArray keyMap = new SparseArray(keyboardRows);

		float f = GraphicKeyboardUtils.getDisplayMetrics2(context).widthPixels;

		// Each key is a tenth of the display width, e.g. 1080 px gives 108 px keys.
		float keyWidth = (f * 1) / (float) (keysPerRow);
		int keyHeight = GraphicKeyboardUtils.getKeyboardHeight(context);

		setKeyWidth((int) keyWidth);
		setKeyHeight(keyHeight);

		Row currentRow = new Row(this);
		currentRow.defaultWidth = (int) keyWidth;
		currentRow.defaultHeight = keyHeight;

		int keyPosition = 0;
		// Covers the three emoji rows only; the bottom row is built after the loop.
		for (int row = 0; row < keyboardRows - 1; row++) {
			boolean finalRow = row == keyboardRows - 2;
			int numOfKeys = finalRow ? keysPerRow - 2 : keysPerRow;

			List keyList = new LinkedList();
			for (int x = 0; x < numOfKeys; x++) {
				if (keyPosition < frequencyList.size()) {
					KeyFrequency frequency = (KeyFrequency) frequencyList.get(keyPosition);
					EmojiRecentKey key = new EmojiRecentKey(currentRow, frequency, locale, emojiResources);
					key.rowIndex = row;
					key.y = keyHeight * x;
					key.keyWidth = keyWidth;
					if (x == 0)
						key.edgeFlags = Keyboard.EDGE_LEFT;
					else if (!finalRow && x + 1 == numOfKeys)
						key.edgeFlags = Keyboard.EDGE_RIGHT;
					key.updateLocale(locale);
					keyList.add(key);
					keyPosition++;
				}
				else {
					// Once the emoji run out, one spacer fills the rest of the row and the row
					// ends; in row 2 the spacer is 1.5 keys narrower to leave room for delete.
					// E.g. with 108 px keys and 3 emoji in row 2 it is 5*108-162 = 378 px, and any
					// row after that holds only a spacer.
					if (x < numOfKeys) {
						float totalArea = keyWidth * (numOfKeys - x);
						SpacerKey spacerKey = new SpacerKey(currentRow, keyHeight, (int) (finalRow ? totalArea - keyWidth * 1.5 : totalArea));
						// A row 2 made only of a spacer is shifted right by half a key.
						if (finalRow && x == 0)
							spacerKey.leftPadding = keyWidth * 0.5f;
						spacerKey.y = x * keyHeight;
						spacerKey.rowIndex = row;
						spacerKey.updateLocale(locale);
						keyList.add(spacerKey);
					}
					break;
				}
			}
			keyMap.put(row, keyList);
		}

		KeyFactory factory = new KeyFactory(this, keyboardTheme);
		// The 1.5-wide delete key ends row 2, after its emoji or spacer.
		AItypeKey deleteKey = factory.createDeleteKey(currentRow, 1.5);
		deleteKey.rowIndex = keyboardRows - 2;
		deleteKey.updateLocale(locale);
		((LinkedList) keyMap.get(keyboardRows - 2)).add(deleteKey);

		// Bottom row: mode switch (1.5 keys), recent, six category keys and return (1.5 keys).
		// Each category key sends the code of that category's first layout, which
		// EmojiPluginManager.createKeyboardForKey opens.
		List keyList = new LinkedList();

		AItypeKey modekey = factory.createModeSwitchKey(currentRow, context.getResources());
		modekey.keyWidth = 1.5f * keyWidth;
		modekey.updateLocale(locale);
		keyList.add(modekey);

		AItypeKey recentKey = factory.createIconLabelKey(currentRow, context.getResources(), -152, DrawableIds.emojiRecent, null);
		// The recent key gets a translucent white color mask, alpha 50 of 255.
		recentKey.colorMask = Color.argb(50, 255, 255, 255);
		recentKey.hasColorMask = true;
		keyList.add(recentKey);

		Key smileyKey = factory.createIconLabelKey(currentRow, context.getResources(), -5201, DrawableIds.emojiSmilies, null);
		keyList.add(smileyKey);
		Key flowerKey = factory.createIconLabelKey(currentRow, context.getResources(), -5101, DrawableIds.emojiFlowers, null);
		keyList.add(flowerKey);
		Key bellKey = factory.createIconLabelKey(currentRow, context.getResources(), -5001, DrawableIds.emojiBell, null);
		keyList.add(bellKey);
		Key transportKey = factory.createIconLabelKey(currentRow, context.getResources(), -5401, DrawableIds.emojiTransportation, null);
		keyList.add(transportKey);
		Key symbolsKey = factory.createIconLabelKey(currentRow, context.getResources(), -5301, DrawableIds.emojiSymbols, null);
		keyList.add(symbolsKey);
		// This category key has no icon id and shows a one-character label instead.
		Key uniKey = factory.createIconLabelKey(currentRow, context.getResources(), -5501, 0, String.valueOf((char) 0x2606));
		keyList.add(uniKey);

		AItypeKey returnKey = factory.createReturnKey(currentRow, false, 1.5);
		keyList.add(returnKey);

		keyMap.put(keyboardRows - 1, keyList);

		recentKeyList = new LinkedList();
		// Flattens the rows in order into recentKeyList. Each key's edge flags are cleared and set
		// again from its place in the final lists, so flags given while building do not survive:
		// row 0 gets EDGE_TOP, and the first and last key of each row get EDGE_LEFT and
		// EDGE_RIGHT.
		for (int i = 0; i < keyMap.size(); i++) {
			List actualList = (List) keyMap.get(i);
			keyPosition = 0;
			for (ListIterator iterator = actualList.listIterator(); iterator.hasNext();) {
				AItypeKey key = (AItypeKey) iterator.next();
				key.edgeFlags = 0;
				if (i == 0)
					key.edgeFlags |= Keyboard.EDGE_TOP;
				else if (i == keyMap.size())
					key.edgeFlags |= Keyboard.EDGE_BOTTOM;
				if (keyPosition == 0)
					key.edgeFlags |= Keyboard.EDGE_LEFT;
				if (keyPosition + 1 == actualList.size())
					key.edgeFlags |= Keyboard.EDGE_RIGHT;
				keyPosition++;
				key.updateLocale(locale);
				recentKeyList.add(key);
			}
		}
		setKeysAndLayout(recentKeyList, getMinWidth(), getKeyHeight(), layoutId);

	}

	@Override
	public final TopRowMode switchTopRowMode(boolean forward, TopRowMode preferredTopRowMode) {
		if (GraphicKeyboardUtils.isTablet())
			return super.switchTopRowMode(forward, preferredTopRowMode);
		switchTopRowModeWithKeys(forward, preferredTopRowMode, (LinkedList) recentKeyList);
		setKeysAndLayout(recentKeyList, getMinWidth(), getKeyHeight(), getModeId());
		needsRedraw = true;
		return topRowMode;
	}

	@Override
	public final TopRowMode cycleTopRowMode() {
		TopRowMode lastMode = TopRowMode.TOP_ROW_MODE_NUMBERS;
		if (topRowMode == TopRowMode.TOP_ROW_MODE_NUMBERS) {
			lastMode = TopRowMode.TOP_ROW_MODE_ARROWS;
		}
		else if (topRowMode == TopRowMode.TOP_ROW_MODE_ARROWS) {
			lastMode = TopRowMode.TOP_ROW_MODE_SYMBOLS;
		}
		else if (topRowMode == TopRowMode.TOP_ROW_MODE_SYMBOLS) {
			lastMode = TopRowMode.TOP_ROW_MODE_NUMBERS;
		}

		buildTopRowKeys(lastMode, (LinkedList) recentKeyList);
		relayoutWithHeight(getKeyHeight());
		updateModeLabels(recentKeyList);
		return topRowMode;
	}
}
