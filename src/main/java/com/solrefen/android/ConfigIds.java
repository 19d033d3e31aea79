/*
 * Mirrors integer ids from R.integer; IntegerIds reads the same resource type under other names.
 */
package com.solrefen.android;

/** Integer resource ids read by the code. */
public final class ConfigIds {
    public static final int default_candidates_char_size_factor = R.integer.default_candidates_char_size_factor;
    public static final int default_correction_volume = R.integer.default_correction_volume;
    public static final int default_floating_background_opacity = R.integer.default_floating_background_opacity;
    public static final int default_key_char_size_factor = R.integer.default_key_char_size_factor;
    /**
     * default_long_click_duration and long_click_duration_default are two resources, as are
     * default_top_row_height and top_row_height_default; each name reads only its own value.
     */
    public static final int default_long_click_duration = R.integer.default_long_click_duration;
    public static final int default_top_row_height = R.integer.default_top_row_height;
    public static final int default_volume = R.integer.default_volume;
    public static final int fillAnimationDuration = R.integer.fillAnimationDuration;
    public static final int long_click_duration_default = R.integer.long_click_duration_default;
    public static final int suggestion_limit = R.integer.suggestion_limit;
    public static final int top_row_height_default = R.integer.top_row_height_default;
}
