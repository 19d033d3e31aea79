/*
 * A text view for one suggestion word that can drop its bold style again.
 */
package com.solrefen.android.ui.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A word of the suggestion strip. */
public class SuggestionViewTextView extends TextView {
    public SuggestionViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the plain look: the highlight (bold) of an auto-correction is dropped. */
    public final void resetStyle() {
        // Typeface.create keeps the current family and changes only the style.
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
    }
}
