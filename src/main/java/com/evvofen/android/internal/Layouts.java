/*
 * Mirrors layout ids from com.solrefen.android.R for this package; each value is an id to inflate,
 * not a view.
 */
package com.evvofen.android.internal;

import com.solrefen.android.R;

/** Layout resource ids read by the code. */
public final class Layouts {
    public static final int ITEM = R.layout.item;
    public static final int SEPARATOR = R.layout.separator;
    /**
     * TOOLTIP and tooltip hold the same id, so repointing one name leaves the other on the old
     * layout.
     */
    public static final int TOOLTIP = R.layout.tooltip;
    public static final int correctionDialog = R.layout.correction_dialog;
    public static final int suggestionItem = R.layout.suggestion_item;
    public static final int suggestionPopup = R.layout.suggestion_popup;
    public static final int suggestionsDialog = R.layout.suggestions_dialog;
    public static final int tooltip = R.layout.tooltip;
    public static final int tooltipItem = R.layout.tooltip_item;
    public static final int tooltipSeparator = R.layout.tooltip_separator;
}
