/*
 * Holds an editor's ExtractedText as one undo state. It gives that state a text form, an equality
 * that ignores surrounding whitespace but not length, and an approximate byte size used to bound a
 * history. A null extract, or one without text, is replaced by an empty ExtractedText, so toString
 * never returns null.
 */
package com.solrefen.android.textstate;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

/**
 * Encapsulates state text of an edit-able text at a single point in time.
 *
 */
public final class TextSnapshot implements TextState {

    protected ExtractedText extracted;

    protected final String label;

    /**
     * Create a new State using the current text and cursor position.
     *
     * @param extractedText text to keep; an empty one is used when it is null or has no text
     */
    public TextSnapshot(ExtractedText extractedText) {
        if (extractedText != null && extractedText.text != null) {
            extracted = extractedText;
        } else {
            extracted = new ExtractedText();
        }
        // label is always null here, so toString and size work from the extracted text.
        label = null;
    }

    @Override
    public String toString() {

        return label != null ? label : (extracted != null && extracted.text != null) ? extracted.text.toString()
                : "";
    }

    @Override
    public int hashCode() {
        String text = toString();
        // Uses the same two things equals compares, length and trimmed text, so equal snapshots
        // hash alike.
        return 31 * (31 + text.length()) + text.trim().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TextSnapshot other = (TextSnapshot) obj;
        String myString = this.toString();
        String hisString = other.toString();
        boolean result = true;

        // Two empty texts are equal; otherwise lengths and trimmed texts must both match, e.g. "a
        // " and " a" (length 2, trimmed "a") are equal while "a" and "a " are not.
        result = TextUtils.isEmpty(myString) && TextUtils.isEmpty(hisString);

        if (!result) {
            if (TextUtils.isEmpty(hisString)) {
                result = false;
            } else {
                result = myString.length() == hisString.length() && myString.trim().equals(hisString.trim());
            }
        }
        return result;
    }

    @Override
    public int size() {
        int stringSize;
        int extractedOverhead = 0;
        if (TextUtils.isEmpty(label) && extracted != null) {
            stringSize = (extracted.text == null ? toString() : extracted.text).length();
            extractedOverhead = 24;
        } else {
            stringSize = TextUtils.isEmpty(label) ? 0 : label.length();
        }
        // 24 bytes of extract overhead, 2 per char and 4 more, e.g. "abcd" gives 24 + 8 + 4 = 36
        // and an empty snapshot 28.
        return extractedOverhead +
                2 * (stringSize) +
                4;
    }
}
