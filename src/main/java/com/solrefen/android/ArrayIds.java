/*
 * Mirrors array ids from R.array under the same names.
 */
package com.solrefen.android;

/** Array resource ids read by the code. */
public final class ArrayIds {
    /**
     * Each _entries id has a _values partner; they are separate arrays, and nothing here keeps
     * their lengths equal.
     */
    public static final int candidate_button_entries = R.array.candidate_button_entries;
    public static final int candidate_button_values = R.array.candidate_button_values;
    public static final int font_categories = R.array.font_categories;
    public static final int key_hint_entries = R.array.key_hint_entries;
    public static final int key_hint_values = R.array.key_hint_values;
    /**
     * language_names and language_names_large are distinct arrays, and nothing here links their
     * contents.
     */
    public static final int language_names = R.array.language_names;
    public static final int language_names_large = R.array.language_names_large;
    public static final int read_words_entries = R.array.read_words_entries;
    public static final int read_words_values = R.array.read_words_values;
    public static final int smiley_images = R.array.smiley_images;
    public static final int smiley_texts = R.array.smiley_texts;
    public static final int vibration_length_entries = R.array.vibration_length_entries;
    public static final int vibration_length_values = R.array.vibration_length_values;
}
