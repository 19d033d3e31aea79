/*
 * Reads preview colors, text size, padding, offset and corner radius once from a keyboard theme,
 * and hands out one Paint configured either for text or for the bubble background. Both getters
 * reconfigure and return the same Paint object. getBackgroundPaint changes only the color, so a
 * caller must fetch the text paint again after using the background paint.
 */
package com.android.inputmethod.latin;

import android.graphics.Paint;
import android.graphics.Rect;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;

public final class TextPaintHelper
{
    private static final char[] HEIGHT_SAMPLE = {'M'};
    private final Paint paint;
    final int verticalOffset;
    final int textHeight;
    final float cornerRadius;
    private final int textColor;
    private final float textSize;
    private final int alternateColor;
    final float horizontalPadding;
    final float verticalPadding;

    public TextPaintHelper(KeyboardTheme2 keyboardTheme)
    {
        paint = new Paint();
        verticalOffset = keyboardTheme.getPreviewVerticalOffset();
        textColor = keyboardTheme.getPreviewTextColor();
        textSize = keyboardTheme.getPreviewTextSize();
        alternateColor = keyboardTheme.getPreviewBackgroundColor();
        horizontalPadding = keyboardTheme.getPreviewHorizontalPadding();
        verticalPadding = keyboardTheme.getPreviewVerticalPadding();
        cornerRadius = keyboardTheme.getPreviewCornerRadius();
        final Paint pnt = getTextPaint();
        final Rect textBounds = new Rect();
        // textHeight is the pixel height of the glyph 'M' at the theme text size; it serves as the
        // line height of preview text.
        pnt.getTextBounds(HEIGHT_SAMPLE, 0, 1, textBounds);
        textHeight = textBounds.height();
    }

    /**
     * Each call reapplies all text settings, which undoes the color set by getBackgroundPaint.
     */
    public final Paint getTextPaint()
    {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        return paint;
    }

    public final Paint getBackgroundPaint()
    {
        paint.setColor(alternateColor);
        return paint;
    }
}
