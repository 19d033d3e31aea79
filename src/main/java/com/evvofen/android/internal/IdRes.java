/*
 * Mirrors view ids from com.solrefen.android.R under the names this package uses, so code here
 * reaches them through one class.
 */
package com.evvofen.android.internal;

import com.solrefen.android.R;

/** Id resource ids read by the code. */
public final class IdRes {
    public static final int ARROW_BOTTOM = R.id.ARROW_BOTTOM;
    public static final int ARROW_TOP = R.id.ARROW_TOP;
    public static final int ITEM_CONTAINER = R.id.ITEM_CONTAINER;
    public static final int ITEM_ICON = R.id.ITEM_ICON;
    public static final int ITEM_TEXT = R.id.ITEM_TEXT;
    public static final int SCROLL_VIEW = R.id.SCROLL_VIEW;
    public static final int correctionsWebView = R.id.correctionsWebView;
    public static final int dialogFrame = R.id.dialogFrame;
    public static final int negativeButton = R.id.negativeButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int progressBar = R.id.progressBar;
    public static final int suggestionDelete = R.id.suggestionDelete;
    /**
     * suggestionList and suggestionsList are two distinct ids; looking a view up by the wrong one
     * finds a different view or none.
     */
    public static final int suggestionList = R.id.suggestionList;
    public static final int suggestionText = R.id.suggestionText;
    public static final int suggestionsList = R.id.suggestionsList;
}
