/*
 * Keeps a local copy of the editor text split at the cursor, with leadingText before it and
 * trailingText after it. Edits append to or trim leadingText, deleteLastWord removes word
 * characters on both sides of the cursor, and isInsideWord classifies the cursor position. The
 * separator and inner-character strings must be set before any call that classifies characters,
 * because isSeparator and isInnerChar read them directly. When state is 4 and an EditorConnection
 * is given, reset reloads both halves from the editor and getTextContext splits them again at the
 * editor's cursor; otherwise only leadingText is reported.
 */
package com.android.inputmethod.latin;

import android.graphics.Point;
import android.util.Log;
import com.solrefen.api.prediction.TextTriple;

public final class TextContextBuffer {
    /**
     * Shared by all instances; when true, each operation logs the buffer under the tag A.I.type.
     */
    public static boolean debug = false;
    private StringBuilder leadingText = new StringBuilder();
    private StringBuilder trailingText = new StringBuilder();
    private int state;
    private int cursorPosition;
    private String separators;
    private String innerChars;
    private boolean active;

    public final int getState() {
        return this.state;
    }

    public final void appendCharacter(char c) {
        this.leadingText.append(c);
        if (debug) {
            Log.d("A.I.type", "PRE appendCharacter '" + this.leadingText + this.trailingText + "'");
        }
    }

    public final void appendSuggestion(String suggestion) {
        this.leadingText.append(suggestion);
        if (debug) {
            Log.d("A.I.type", "PRE appendSuggestion '" + this.leadingText + this.trailingText + "'");
        }
    }

    public final void appendSpace() {
        this.leadingText.append(' ');
        if (debug) {
            Log.d("A.I.type", "PRE appendSpace '" + this.leadingText + this.trailingText + "'");
        }
    }

    public final void deleteLastChars2(int n) {
        if (n > 0 && this.leadingText.length() > 0) {
            int length = this.leadingText.length();
            // Deleting at least as many characters as are held empties the buffer instead of
            // setting a negative length; for example, a length of 3 with n of 5 gives an empty
            // buffer. An n of zero or less changes nothing.
            if (n >= length) {
                this.leadingText.setLength(0);
            } else {
                this.leadingText.setLength(length - n);
            }
        }
        if (debug) {
            Log.d("A.I.type", "PRE deleteLastChars(" + n + ") '" + this.leadingText + this.trailingText + "'");
        }
    }

    public final CharSequence getCharsBeforeCursor2(int i) {
        int length;
        CharSequence charSequence = null;
        // Returns the last i characters, or all of leadingText if fewer are held, and null when i
        // is zero or less; for example, "hello" with i of 3 gives "llo".
        if (i > 0 && (length = this.leadingText.length()) >= i) {
            charSequence = this.leadingText.subSequence(length - i, length);
        } else if (i > 0) {
            charSequence = this.leadingText.toString();
        }
        if (debug) {
            Log.d("A.I.type", "PRE getCharsBeforeCursor(" + i + ") '" + charSequence + "'");
        }
        return charSequence;
    }

    public final CharSequence getCharsAfterCursor2() {
        int length;
        CharSequence charSequence = null;
        // Returns the first character after the cursor, or an empty string when trailingText is
        // empty, so the result is never null.
        if (this.trailingText.length() > 0) {
            length = 1;
        } else {
            length = 0;
        }
        if (length != 0) {
            charSequence = this.trailingText.subSequence(0, 1);
        } else if (length == 0) {
            charSequence = this.trailingText.toString();
        }
        if (debug) {
            Log.d("A.I.type", "PRE getCharsAfterCursor(1) '" + charSequence + "'");
        }
        return charSequence;
    }

    public final Point deleteLastWord(boolean aggressive) {
        int trailingDeleted = 0;
        int leadingDeleted = 0;
        if (TextContextBuffer.debug) {
            Log.d("A.I.type", "PRE deleteLastWord before [" + this.leadingText + "][" + this.trailingText + "]");
        }
        // Forward deletion runs only when the character right after the cursor is not a separator,
        // and it removes the run up to the next separator.
        if (this.trailingText.length() != 0 && !isSeparator(this.trailingText.charAt(0))) {
            trailingDeleted = this.searchForward(this.trailingText.toString());
            this.trailingText.delete(0, trailingDeleted);
            if (TextContextBuffer.debug) {
                Log.d("A.I.type", "PRE trailingText.delete(0, " + trailingDeleted + "): [" + this.trailingText + "]");
            }
        }
        if (this.leadingText.length() != 0) {
            // In aggressive mode with nothing deleted forward, trailing separators are stripped
            // first and then the word before them; for example, with a space as separator, "foo
            // bar  " loses two spaces and then "bar", giving 5 and leaving "foo ".
            if (aggressive && trailingDeleted == 0) {
                leadingDeleted = this.searchBackward(this.leadingText.toString(), false);
                if (leadingDeleted > 0) {
                    this.leadingText.delete(this.leadingText.length() - leadingDeleted, this.leadingText.length());
                }
                final int wordLength = this.searchBackward(this.leadingText.toString(), true);
                if (wordLength > 0) {
                    this.leadingText.delete(this.leadingText.length() - wordLength, this.leadingText.length());
                }
                leadingDeleted = leadingDeleted + wordLength;
            } else if (!isSeparator(this.leadingText.charAt(this.leadingText.length() - 1))) {
                leadingDeleted = this.searchBackward(this.leadingText.toString(), true);
                if (leadingDeleted > 0) {
                    this.leadingText.delete(this.leadingText.length() - leadingDeleted, this.leadingText.length());
                }
            }
        }
        if (TextContextBuffer.debug) {
            Log.d("A.I.type", "PRE deleteLastWord after [" + this.leadingText + "][" + this.trailingText + "]");
        }
        // x counts the characters removed before the cursor and y those removed after it.
        return new Point(leadingDeleted, trailingDeleted);
    }

    private int searchForward(String sequence) {
        int count = 0;
        int index = 0;
        while (index < sequence.length() && !this.isSeparator(sequence.charAt(index))) {
            ++count;
            if (TextContextBuffer.debug) {
                Log.d("A.I.type", "PRE searchForward '" + sequence.charAt(index) + "'");
            }
            ++index;
        }
        return count;
    }

    // Counts trailing word characters when word is true, trailing separators otherwise.
    private int searchBackward(String sequence, boolean word) {
        int count = 0;
        int i = sequence.length() - 1;
        // For example, "ab  " with word false counts 2, and "x ab" with word true also counts 2.
        while (i >= 0 && (!word || !this.isSeparator(sequence.charAt(i))) && (word || this.isSeparator(sequence.charAt(i)))) {
            ++count;
            if (TextContextBuffer.debug) {
                Log.d("A.I.type", "PRE searchBackward '" + sequence.charAt(i) + "'");
            }
            --i;
        }
        return count;
    }

    public final boolean isInsideWord() {
        if (this.leadingText.length() > 0) {
            final char last = this.leadingText.charAt(this.leadingText.length() - 1);
            // An apostrophe counts as part of a word even if it is listed among the inner
            // characters, so "don'" is inside a word; other inner characters at the end do not
            // count.
            if (!this.isSeparator(last) && (!this.isInnerChar(last) || last == '\'')) {
                return true;
            }
        }
        // After the cursor, a character counts only if it is neither a separator nor an inner
        // character, and no exception is made for the apostrophe here.
        return this.trailingText.length() > 0 && !this.isSeparator(this.trailingText.charAt(0)) && !this.isInnerChar(this.trailingText.charAt(0));
    }

    private boolean isSeparator(char character) {
        return this.separators.contains(String.valueOf(character));
    }

    private boolean isInnerChar(char ch) {
        return this.innerChars.contains(String.valueOf(ch));
    }

    public final void reset(EditorConnection editorConnection) {
        if (this.state == 4 && editorConnection != null) {
            // The first part of the result becomes leadingText and the second becomes
            // trailingText, replacing the old contents.
            final TextTriple textAround = editorConnection.getTextAround(500, 500);
            this.leadingText.setLength(0);
            this.leadingText.append(textAround.getFirst());
            this.trailingText.setLength(0);
            this.trailingText.append(textAround.getSecond());
        } else {
            this.leadingText.setLength(0);
            this.trailingText.setLength(0);
        }
        if (TextContextBuffer.debug) {
            Log.d("A.I.type", "PRE reset [" + this.leadingText + "][" + this.trailingText + "]");
        }
    }

    public final TextTriple getTextContext(EditorConnection editorConnection) {
        TextTriple textTriple;
        if (this.state == 4 && editorConnection != null) {
            this.cursorPosition = editorConnection.getCursorPosition();
            if (TextContextBuffer.debug) {
                Log.d("A.I.type", "PRE getTextContext leadingText  [" + this.leadingText + "] " + this.leadingText.length() + " chars");
                Log.d("A.I.type", "PRE getTextContext trailingText [" + this.trailingText + "] " + this.trailingText.length() + " chars");
                Log.d("A.I.type", "PRE getTextContext cursorPosition=" + this.cursorPosition);
            }
            // Both halves are joined and then split again at the editor's cursor, clamped at both
            // ends; for example, "hello world" with cursor 5 gives "hello" and " world", a cursor
            // of zero or less puts everything after it, and a cursor past the end puts everything
            // before it.
            StringBuilder builder = new StringBuilder().append(this.leadingText).append(this.trailingText);
            this.leadingText.setLength(0);
            this.trailingText.setLength(0);
            if (this.cursorPosition <= 0) {
                // The builder itself becomes trailingText, and leadingText stays empty because it
                // was just cleared.
                this.trailingText = builder;
            } else if (this.cursorPosition >= builder.length()) {
                this.leadingText = builder;
            } else {
                this.leadingText.append(builder.subSequence(0, this.cursorPosition));
                this.trailingText.append(builder.subSequence(this.cursorPosition, builder.length()));
            }
            textTriple = new TextTriple(this.leadingText.toString(), this.trailingText.toString(), "id");
            if (TextContextBuffer.debug) {
                Log.d("A.I.type", "PRE getTextContext " + textTriple);
            }
        } else {
            // Without state 4 and a connection, only the text before the cursor is reported and
            // the second value is empty; the third value is the fixed "id" in both branches.
            textTriple = new TextTriple(this.leadingText.toString(), "", "id");
        }
        return textTriple;
    }

    public final void setSeparators(String separators) {
        this.separators = separators;
    }

    public final void setInnerChars(String innerChars) {
        this.innerChars = innerChars;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
