/*
 * Mirrors bool ids from R.bool. An id fixes which resource is read, not its value: a bool resource
 * can hold a different value per resource configuration, such as screen size or locale, and its
 * value is known only once Resources reads it.
 */
package com.solrefen.android;

/** Bool resource ids read by the code. */
public final class BoolRes {
    /**
     * auto_correct_default and default_auto_correct are separate resources, as are
     * auto_word_completion_default and default_auto_word_completion, so a default changed in one
     * is not seen by code that reads the other.
     */
    public static final int auto_correct_default = R.bool.auto_correct_default;
    public static final int auto_word_completion_default = R.bool.auto_word_completion_default;
    public static final int default_always_fullscreen = R.bool.default_always_fullscreen;
    public static final int default_auto_cap = R.bool.default_auto_cap;
    public static final int default_auto_correct = R.bool.default_auto_correct;
    public static final int default_auto_punctuate = R.bool.default_auto_punctuate;
    public static final int default_auto_space_after_comma = R.bool.default_auto_space_after_comma;
    public static final int default_auto_word_completion = R.bool.default_auto_word_completion;
    public static final int default_correction_sound_on = R.bool.default_correction_sound_on;
    public static final int default_custom_all_layouts = R.bool.default_custom_all_layouts;
    /**
     * default_popup_on and popup_on_default are likewise two separate resources with similar
     * names.
     */
    public static final int default_popup_on = R.bool.default_popup_on;
    public static final int default_prediction_on_hardkeys = R.bool.default_prediction_on_hardkeys;
    public static final int default_reverse_rtl_prediction = R.bool.default_reverse_rtl_prediction;
    public static final int default_show_lang = R.bool.default_show_lang;
    public static final int default_show_mic = R.bool.default_show_mic;
    public static final int default_show_punctuation = R.bool.default_show_punctuation;
    public static final int default_show_qm = R.bool.default_show_qm;
    public static final int default_show_resize_button = R.bool.default_show_resize_button;
    public static final int default_show_settings = R.bool.default_show_settings;
    public static final int default_show_shortcuts = R.bool.default_show_shortcuts;
    public static final int default_show_smiley = R.bool.default_show_smiley;
    public static final int default_show_suggestions = R.bool.default_show_suggestions;
    public static final int default_show_top_row = R.bool.default_show_top_row;
    public static final int default_sound_on = R.bool.default_sound_on;
    public static final int default_use_encryption = R.bool.default_use_encryption;
    public static final int default_use_server = R.bool.default_use_server;
    public static final int enable_search_supported = R.bool.enable_search_supported;
    public static final int gesture_enabled_default = R.bool.gesture_enabled_default;
    public static final int gesture_preview_default = R.bool.gesture_preview_default;
    public static final int medium_swipe_text = R.bool.medium_swipe_text;
    public static final int override_locale = R.bool.override_locale;
    public static final int popup_on_default = R.bool.popup_on_default;
    public static final int swipeNavigationEnabled = R.bool.swipeNavigationEnabled;
    /**
     * tablet_layout is a resource value and can disagree with ApiLevel.isTablet, which reads the
     * screen size from the system configuration instead.
     */
    public static final int tablet_layout = R.bool.tablet_layout;
    public static final int useSmallLabelText = R.bool.useSmallLabelText;
}
