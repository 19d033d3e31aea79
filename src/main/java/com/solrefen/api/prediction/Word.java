/*
 * Base type for word objects: it holds one trimmed text of 1 to 30 characters with no whitespace,
 * which can be set only once. The text constructor and setText enforce those rules, and isValid
 * applies the same test without throwing so callers can check first. getText, getImage, getWord,
 * getLabel and toString all return the stored text. equals and hashCode are final and use that
 * text alone, so every subclass compares by text.
 */
package com.solrefen.api.prediction;

import com.solrefen.a.language.Labeled;

/**
 * The root hierarchy of all word-containing objects.
 *
 */
public class Word implements Labeled {

    /**
     * Null until set; once it is non-null, setText refuses any change.
     */
    protected String text;

    /**
     * Convenience constructor for creating and immediately initializing a word.
     *
     * @param image
     *            the input image.  Must not be null or empty.
     * @throws IllegalArgumentException
     *             if the input string is not a legal word.
     * @see #isValid(String)
     */
    public Word(String image) {
        super();
        setText(image);
    }

    /**
     * Creates a word without text.
     */
    public Word() {
        // Leaves text null; hashCode then throws NullPointerException, and equals returns false
        // against a Word that has text.
        super();
    }

    /**
     * Returns the image associated with this immutable word.
     * @return a valid image string.  This is typically a character sequence.
     */
    public String getText() {
        // Can be overridden; ScoredWord overrides it to return getImage.
        return this.text;
    }

    /**
     * Returns the image associated with this immutable word.
     * @return a valid image string.  This is typically a character sequence.
     */
    public String getImage() {
        return this.text;
    }

    public final String getWord() {
        return this.text;
    }

    /**
     * Sets the valid image for this word.  The word image string cannot be null, empty,
     * contain whitespace characters, or exceed thirty characters in length.
     *
     * @param image
     *            the input image.  Must not be null or empty.
     * @throws IllegalArgumentException
     *             if the input string is not a legal word.
     * @throws IllegalStateException
     *             if the text was already set.
     */
    public void setText(String image) {
        if (this.text != null) {
            throw new IllegalStateException(
                    "Word is immutable. Changes cannot be made to its image once set");
        } else {
            if (image == null) {
                throw new IllegalArgumentException("Word text cannot be null");
            }
            // The text is trimmed first, so "  cat " is stored as "cat", and a string of only
            // spaces becomes empty and is rejected.
            String newText = image.trim();
            if (newText.equals("")) {
                throw new IllegalArgumentException("Word text cannot be empty");
            } else if (newText.length() > 30) {
                throw new IllegalArgumentException(
                        "Word text is limited to 30 characters: ["
                                + newText + "]");
            } else if (containsWhitespace(newText)) {
                throw new IllegalArgumentException(
                        "Word text cannot contain whitespace: ["
                                + newText + "]");
            }
            this.text = newText;
        }
    }


    /**
     * Returns whether the input string is a valid word.  Words are represented by character
     * sequences and are constrained to thirty or fewer non-whitespace characters.
     *
     * @param s the input string.
     * @return
     *   <tt>true</tt> if the input string is a valid word, as constrained by the rules of this interface.
     *   <tt>false</tt>  if otherwise.
     */
    public static boolean isValid(String s) {
        boolean value = false;

        if (s != null) {
            String newText = s.trim();
            // Applies setText's checks in the same order but returns false where setText would
            // throw; null input gives false.
            if (newText.length() > 0 && (newText.length() <= 30)
                    && !containsWhitespace(newText)) {
                value = true;
            }
        }

        return value;
    }

    private static boolean containsWhitespace(String text) {
        boolean result = false;
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * @see com.solrefen.a.language.Labeled#getLabel()
     */
    @Override
    public final String getLabel() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException if the text was never set.
        return this.text.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof lets subclasses equal a plain Word with the same text; the argument's text is
        // read directly, so an argument without text throws NullPointerException.
        return  (obj != null && obj instanceof Word)? ((Word)obj).text.equals(
                text): false;
    }
}
