/*
 * Mirrors color ids from R.color; an id there may name a single color or a color state list file,
 * and the id alone does not say which.
 */
package com.solrefen.android;

/** Color resource ids read by the code. */
public final class ColorRes {
    /**
     * The candidate colors come in pairs, such as candidate_normal and candidate_normal_color;
     * each pair is two resources that can differ, so code that uses one name does not pick up a
     * change to the other.
     */
    public static final int candidate_auto_correct = R.color.candidate_auto_correct;
    public static final int candidate_normal = R.color.candidate_normal;
    public static final int candidate_normal_color = R.color.candidate_normal_color;
    public static final int candidate_other = R.color.candidate_other;
    public static final int candidate_other_color = R.color.candidate_other_color;
    public static final int candidate_recommended = R.color.candidate_recommended;
    public static final int candidate_recommended_color = R.color.candidate_recommended_color;
    public static final int candidate_text = R.color.candidate_text;
    public static final int clear_color = R.color.clear_color;
    public static final int explanationOverlayBackground = R.color.explanationOverlayBackground;
    public static final int headerBackground = R.color.headerBackground;
    /**
     * Plain, modifier, spacebar and switcher keys each have their own background and text colors,
     * so restyling one kind of key means editing its own group.
     */
    public static final int key_background_color = R.color.key_background_color;
    public static final int key_hint_text_color = R.color.key_hint_text_color;
    public static final int key_text_color = R.color.key_text_color;
    public static final int list_background = R.color.list_background;
    public static final int modifier_hint_text_color = R.color.modifier_hint_text_color;
    public static final int modifier_key_background_color = R.color.modifier_key_background_color;
    public static final int modifier_key_text_color = R.color.modifier_key_text_color;
    public static final int shift_on_background_color = R.color.shift_on_background_color;
    public static final int spacebar_background_color = R.color.spacebar_background_color;
    /**
     * spacebar_correction_color and spacebar_correction_word_color are two separate colors.
     */
    public static final int spacebar_correction_color = R.color.spacebar_correction_color;
    public static final int spacebar_correction_word_color = R.color.spacebar_correction_word_color;
    public static final int suggestion_background = R.color.suggestion_background;
    public static final int suggestion_fill = R.color.suggestion_fill;
    public static final int suggestion_text = R.color.suggestion_text;
    public static final int switcher_background_color = R.color.switcher_background_color;
    public static final int switcher_key_hint_text_color = R.color.switcher_key_hint_text_color;
    public static final int switcher_key_text_color = R.color.switcher_key_text_color;
}
