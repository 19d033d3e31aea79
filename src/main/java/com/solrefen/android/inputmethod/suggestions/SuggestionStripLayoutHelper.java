/*
 * Refills the given container from scratch on each call, reusing pre-made word and separator views
 * paired by index. Each word is styled, measured without constraint and added with its separator
 * until the next pair would overflow the width. Each pair's pixel width also serves as its layout
 * weight, so the container shares its width in proportion to the measured widths.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.DimenRes;

import java.util.ArrayList;

/**
 * Lays the strip out: the words that fit its width, best first, each followed by its separator,
 * in the strip's colour, typeface and text size (SuggestionStripView's statics). The first word is
 * bold when it is the auto-correction. The footer shows when words were left out.
 */
final class SuggestionStripLayoutHelper {
    private final ArrayList wordViews;
    private final ArrayList separatorViews;
    private final int minWordWidth;

    SuggestionStripLayoutHelper(Context context, AttributeSet attrs, int defStyle, ArrayList wordViews,
            ArrayList separatorViews) {
        this.wordViews = wordViews;
        this.separatorViews = separatorViews;
        minWordWidth = context.getResources().getDimensionPixelSize(DimenRes.candidate_min_width);
    }

    /** A width of 0 (not measured yet) takes every word. */
    void layout(SuggestionResult suggestions, ViewGroup container, int width, TextView footer) {
        container.removeAllViews();
        // Words beyond the number of prepared views are never shown and make the footer visible.
        final int count = Math.min(suggestions.size(), wordViews.size());
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int used = 0;
        int shown = 0;
        for (; shown < count; shown++) {
            final TextView word = (TextView) wordViews.get(shown);
            final View separator = (View) separatorViews.get(shown);
            word.setText(suggestions.getWord(shown));
            word.setEnabled(true);
            if (SuggestionStripView.textColor != 0) {
                word.setTextColor(SuggestionStripView.textColor);
            }
            // Bold only for the first word, and only when the result will auto-correct and the
            // typed word is not valid.
            word.setTypeface(SuggestionStripView.typeface, shown == 0 && suggestions.willAutoCorrect
                    && !suggestions.typedWordValid ? Typeface.BOLD : Typeface.NORMAL);
            // Sizes above 5 are dp; smaller ones keep the layout's size (as CandidateView).
            if (SuggestionStripView.highlightIndex > 5) {
                word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SuggestionStripView.highlightIndex);
            }
            word.measure(unspecified, unspecified);
            separator.measure(unspecified, unspecified);
            // Example: minWordWidth 100, a word measuring 80 px and a 10 px separator give 110.
            final int wordWidth = Math.max(minWordWidth, word.getMeasuredWidth()) + separator.getMeasuredWidth();
            // Set before the width check: a measured word that is left out is still cleared later.
            word.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, wordWidth));
            // The first word is always placed, even when it is wider than the strip. Example:
            // width 600 with pair widths 110, 160, 310 and 110 reaches 580 after three, then 690 >
            // 600 stops with three shown.
            if (width > 0 && shown > 0 && used + wordWidth > width) {
                break;
            }
            used += wordWidth;
            container.addView(word);
            container.addView(separator);
        }
        footer.setText("\u2026");
        // Shows whenever fewer words were placed than the result holds, whether they were cut by
        // width or by the number of views.
        footer.setVisibility(shown < suggestions.size() ? View.VISIBLE : View.GONE);
    }
}
