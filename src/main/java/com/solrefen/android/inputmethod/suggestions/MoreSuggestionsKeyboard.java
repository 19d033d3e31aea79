/*
 * Builds the panel keyboard in code rather than from a layout. The constructor adds the word keys,
 * the optional add key and the close key through addKey, which puts each key in the next cell of a
 * three-column grid, then sets the total size from the key count. getPendingWord reports the typed
 * word that the add key offers.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.content.Context;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.KeyboardLayout;

import java.util.LinkedList;

/**
 * Keyboard of the more-suggestions panel: a key per word of the strip (code 1024 + its index) in
 * rows of three as wide as the strip, then a key that adds the typed word to the dictionary
 * (-1101) when the list holds it, and a close key (-1100).
 */
final class MoreSuggestionsKeyboard extends KeyboardLayout {
    private static final int COLUMNS = 3;
    private final String pendingWord;
    private final Row row = new Row(this);

    MoreSuggestionsKeyboard(Context context, KeyboardTheme2 theme, SuggestionResult suggestions, int width, int keyHeight) {
        super(context, AItypeConstants.popupEmpty, null, false, theme);
        if (width <= 0) {
            // A width of zero or less falls back to the display width; a key height of zero or
            // less keeps the inherited one.
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (keyHeight > 0) {
            setKeyHeight(keyHeight);
        }
        keyList = new LinkedList<Key>();
        String typed = null;
        // At most 18 words, which fill six rows of three.
        final int count = Math.min(suggestions.size(), 18);
        for (int i = 0; i < count; i++) {
            addKey(suggestions.getWord(i), 1024 + i, width);
            // When several words have kind 0, the last of them is the one offered.
            if (((SuggestionWord) suggestions.getWords().get(i)).kind == 0) {
                typed = suggestions.getWord(i);
            }
        }
        pendingWord = typed;
        if (typed != null) {
            addKey("+ " + typed, -1101, width);
        }
        addKey("\u2715", -1100, width);
        // Rows are rounded up: 5 words plus the add and close keys give 7 keys and (7 + 2) / 3 = 3
        // rows.
        setDimensions(width, (keyList.size() + COLUMNS - 1) / COLUMNS * getKeyHeight(), keyList);
    }

    private void addKey(String label, int code, int width) {
        final int index = keyList.size();
        final AItypeKey key = new AItypeKey(row, locale);
        key.label = label;
        key.codes = new int[] {code};
        key.keyCode = code;
        // Integer division: a width of 1000 gives keys 333 px wide and leaves 1 px unused at the
        // right.
        key.width = width / COLUMNS;
        key.keyWidth = key.width;
        key.height = getKeyHeight();
        key.keyHeight = key.height;
        // Example: index 4 at width 1080 lands in row 1, column 1, at x 360.
        key.x = index % COLUMNS * key.width;
        key.y = index / COLUMNS * key.height;
        keyList.add(key);
    }

    /** The typed word the add key offers, or null. */
    String getPendingWord() {
        return pendingWord;
    }
}
