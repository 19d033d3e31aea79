/*
 * Wraps the field's InputConnection so that every edit and read copes with a missing connection:
 * writes return false, and reads return null, "", -1 or an empty triple. The keyboard service
 * builds a new instance through getEditorConnection each time it needs one, so an instance holds
 * nothing but the connection it was given. The word lookups read at most 1000 characters on each
 * side of the cursor and scan them against a caller's separator string.
 */
package com.android.inputmethod.latin;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.solrefen.api.prediction.TextTriple;

/**
 * The keyboard's view of the edited field: its InputConnection, with the text lookups the
 * keyboard needs. Every call does nothing, or answers empty, when the field has no connection.
 */
public final class EditorConnection {
    /**
     * Whether right-to-left signs (brackets) come out mirrored without the keyboard's help; the
     * keyboard's own mirroring ("revese_rtl_signs") is on by default when they do not.
     */
    public static boolean rtlSignsReversed;

    private final InputConnection connection;

    public EditorConnection(InputConnection connection) {
        this.connection = connection;
    }

    public final boolean commitText(CharSequence text, int newCursorPosition) {
        return connection != null && connection.commitText(text, newCursorPosition);
    }

    public final boolean setComposingText(CharSequence text) {
        // The new cursor position is fixed at 1, so the cursor always lands just after the
        // composing text and callers cannot choose where it goes.
        return connection != null && connection.setComposingText(text, 1);
    }

    public final boolean finishComposingText() {
        return connection != null && connection.finishComposingText();
    }

    public final boolean deleteSurroundingText(int before, int after) {
        return connection != null && connection.deleteSurroundingText(before, after);
    }

    public final boolean setSelection(int start, int end) {
        return connection != null && connection.setSelection(start, end);
    }

    public final boolean sendKeyEvent(KeyEvent event) {
        return connection != null && connection.sendKeyEvent(event);
    }

    public final ExtractedText getExtractedText(ExtractedTextRequest request) {
        return connection == null ? null : connection.getExtractedText(request, 0);
    }

    /** The whole text of the field, or "" when it can't be read. */
    public final String getTextContent() {
        ExtractedText extracted = getExtractedText(new ExtractedTextRequest());
        return extracted == null || extracted.text == null ? "" : extracted.text.toString();
    }

    /** The cursor's offset in the field, or -1 when unknown. */
    public final int getCursorPosition() {
        ExtractedText extracted = getExtractedText(new ExtractedTextRequest());
        // startOffset is where the extracted text begins within the whole field, so adding
        // selectionStart gives an absolute offset; e.g. startOffset 200 and selectionStart 5 give
        // 205.
        return extracted == null ? -1 : extracted.startOffset + extracted.selectionStart;
    }

    /** Up to {@code before} characters before the cursor and {@code after} after it. */
    public final TextTriple getTextAround(int before, int after) {
        // The third part of the triple is always empty here; only the text before and after the
        // cursor is filled.
        return new TextTriple(textBefore(before), textAfter(after), "");
    }

    private String textBefore(int n) {
        CharSequence text = connection == null ? null : connection.getTextBeforeCursor(n, 0);
        return text == null ? "" : text.toString();
    }

    private String textAfter(int n) {
        CharSequence text = connection == null ? null : connection.getTextAfterCursor(n, 0);
        return text == null ? "" : text.toString();
    }

    /**
     * The word the cursor touches, bounded by any of {@code separators}; with
     * {@code precedingWords} > 0 that many more words before it are taken in too. Null without a
     * connection.
     */
    public final WordRange getWordRangeAtCursor(String separators, int precedingWords) {
        if (connection == null) {
            return null;
        }
        // Only 1000 characters on each side are examined, so a word or word run longer than that
        // is cut at that bound.
        String before = textBefore(1000);
        String after = textAfter(1000);
        int start = before.length();
        // Passes after the first one skip the separators between words, then every pass walks back
        // over non-separators; e.g. before "one two thr" with precedingWords 1 walks back over
        // "thr", then the space, then "two", so start ends at the "t" of "two".
        for (int words = 0; words <= precedingWords; words++) {
            while (words > 0 && start > 0 && separators.indexOf(before.charAt(start - 1)) >= 0) {
                start--;
            }
            while (start > 0 && separators.indexOf(before.charAt(start - 1)) < 0) {
                start--;
            }
        }
        int end = 0;
        // end counts the non-separators after the cursor, stopping at the first separator or at
        // the end of the text read.
        while (end < after.length() && separators.indexOf(after.charAt(end)) < 0) {
            end++;
        }
        // Gives the count of characters before the cursor, the count after it, and the joined
        // word; e.g. "thr" before and "ee" after give 3, 2 and "three".
        return new WordRange(before.length() - start, end, before.substring(start) + after.substring(0, end));
    }
}
