/*
 * Mirrors style ids from R.style; dialog_theme, help_dialog_theme and trialDialogTheme are
 * separate styles, so restyling one dialog kind leaves the others unchanged.
 */
package com.solrefen.android;

/** Style resource ids read by the code. */
public final class AppStyles {
    public static final int candidate_popup = R.style.candidate_popup;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int help_dialog_theme = R.style.help_dialog_theme;
    public static final int miniKeyboardAnimation = R.style.miniKeyboardAnimation;
    public static final int offerPopupAnimation = R.style.offerPopupAnimation;
    public static final int previewAnimation = R.style.previewAnimation;
    public static final int suggestion_strip_view_style = R.style.suggestion_strip_view_style;
    public static final int trialDialogTheme = R.style.trialDialogTheme;
}
