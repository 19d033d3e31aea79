/*
 * Strips every newline from the search text after each edit, so the box stays single-line.
 */
package com.solrefen.android.ui.controls;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the search box to one line: a line break the keyboard's enter key typed in is taken out. */
final class SearchTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Going backwards keeps the indexes still to visit valid after a deletion.
        for (int i = s.length() - 1; i >= 0; i--) {
            // Each deletion fires this watcher again, which can shorten the text, so the index is
            // checked against the current length.
            if (i < s.length() && s.charAt(i) == '\n') {
                s.delete(i, i + 1);
            }
        }
    }
}
