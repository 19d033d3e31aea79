/*
 * Mirrors dimen ids from R.dimen. Resources scales a dimen to pixels for the current display when
 * it is read, so these values need no DpConverter step. default_split_key_portrait_width and its
 * landscape twin are separate values.
 */
package com.solrefen.android;

/** Dimen resource ids read by the code. */
public final class DimenRes {
    public static final int candidateStripHeight = R.dimen.candidateStripHeight;
    public static final int candidate_min_width = R.dimen.candidate_min_width;
    public static final int default_split_key_landscape_width = R.dimen.default_split_key_landscape_width;
    public static final int default_split_key_portrait_width = R.dimen.default_split_key_portrait_width;
    public static final int key_padding = R.dimen.key_padding;
    public static final int minCandidateHeight = R.dimen.minCandidateHeight;
    public static final int more_suggestions_key_slop = R.dimen.more_suggestions_key_slop;
    public static final int more_suggestions_slide_threshold = R.dimen.more_suggestions_slide_threshold;
    public static final int previewTextSize = R.dimen.previewTextSize;
}
