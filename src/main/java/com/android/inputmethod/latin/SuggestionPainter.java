/*
 * Draws the first word of a suggestion result as a rounded bubble just above the last touch point
 * on an input view. setSuggestion stores a result and updateFromKeyboard records the active
 * pointer's coordinates. Both then run layoutSuggestion, which caches the bubble bounds and text
 * origin and invalidates the view. onDraw paints only from those cached values, using the shared
 * Paint of a TextPaintHelper.
 */
package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.solrefen.android.inputmethod.keyboard.preview.DrawingPreview;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;

public final class SuggestionPainter extends DrawingPreview
{
    private final RectF bounds = new RectF();
    private int textX;
    private int textY;
    private SuggestionResult suggestion;
    private final int[] touchPosition;
    private final TextPaintHelper paints;

    public SuggestionPainter(View inputView, KeyboardTheme2 keyboardTheme)
    {
        super(inputView);
        suggestion = SuggestionResult.EMPTY;
        touchPosition = new int[2];
        paints = new TextPaintHelper(keyboardTheme);
    }

    public final void setSuggestion(SuggestionResult result)
    {
        if (isEnabled())
        {
            suggestion = result;
            layoutSuggestion();
        }
    }

    public final void updateFromKeyboard(PointerTracker tracker)
    {
        // Only the tracker that is the active owner moves the bubble; other pointers leave the
        // stored position unchanged.
        final boolean show = tracker.isActiveOwner() && isEnabled();
        if (show)
        {
            tracker.getLastCoordinates(touchPosition);
            layoutSuggestion();
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        if (isEnabled() && !suggestion.isEmpty() && !TextUtils.isEmpty(suggestion.getWord(0)))
        {
            canvas.drawRoundRect(bounds, paints.cornerRadius, paints.cornerRadius, paints.getBackgroundPaint());
            canvas.drawText(suggestion.getWord(0), textX, textY, paints.getTextPaint());
        }
    }

    private void layoutSuggestion()
    {
        // With no first word the old bounds are kept, but onDraw skips drawing, so invalidating
        // clears the bubble.
        if (suggestion.isEmpty() || TextUtils.isEmpty(suggestion.getWord(0)))
        {
            getView().invalidate();
            return;
        }
        final String word = suggestion.getWord(0);
        final RectF drawRect = bounds;
        final int fontHeight = paints.textHeight;
        final Paint paint = paints.getTextPaint();
        final float textWidth = paint.measureText(word);
        final float rectWidth = paints.horizontalPadding * 2 + textWidth;
        final float rectHeight = paints.verticalPadding * 2 + fontHeight;

        final int screenWidth = getView().getResources().getDisplayMetrics().widthPixels;
        // Centers the bubble on the touch x and clamps it to the screen: with touch x 20 and width
        // 100 the left edge becomes max(-30, 0) = 0, and near the right edge it is pulled back to
        // screenWidth - 100.
        final float rectX = Math.min(Math.max(touchPosition[0] - rectWidth / 2, 0), screenWidth - rectWidth);
        final float rectY = touchPosition[1] - paints.verticalOffset - rectHeight;
        drawRect.set(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
        // The text paint is center-aligned, so textX is the middle of the text; textY is the
        // baseline, one 'M' height below the top padding.
        textX = (int) (rectX + paints.horizontalPadding + textWidth / 2);
        textY = (int) (rectY + paints.verticalPadding) + fontHeight;
        getView().invalidate();
    }
}
