/*
 * Key drawable for swiping between languages. When idle it draws the base icon centred in the key.
 * Once setOffset moves past the touch slop, it draws arrows at both edges and the current,
 * previous and next language names, which slide with the offset. Labels near the key edges fade
 * through linear gradients. setOffset(Integer.MAX_VALUE) ends the swipe and clears the cached
 * labels. Before any scrolling draw, setLocaleInfo must have supplied a locale source, because
 * draw reads the labels from it.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.solrefen.android.BoolRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyIcons;

import java.util.Locale;

public final class LanguageSwipeDrawable extends Drawable {

    private final TextPaint textPaint;
    private String centerLabel;
    private float width;
    private float height;
    private LinearGradient leftGradient;
    private LinearGradient rightGradient;
    private String leftLabel;
    private String rightLabel;
    private boolean isScrolling;
    private float iconOffset;
    private final Drawable leftArrow;
    private final Drawable rightArrow;
    private float scrollOffset;
    private StringNormalizer localeSource;
    private final Drawable baseDrawable;
    private final float threshold;

    public LanguageSwipeDrawable(Context keyboardContext, Drawable baseDrawable, float keyWidth, int labelColor, KeyboardTheme2 theme) {
        this.baseDrawable = baseDrawable;
        // The base icon gets bounds at its own intrinsic size, so that draw can paint it after
        // just a horizontal translate by iconOffset.
        Drawable amazingFix = this.baseDrawable;
        amazingFix.setBounds(0, 0, amazingFix.getIntrinsicWidth(), amazingFix.getIntrinsicHeight());

        this.width = keyWidth;
        this.height = this.baseDrawable.getIntrinsicHeight();

        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(keyboardContext.getResources().getBoolean(BoolRes.medium_swipe_text) ? GraphicKeyboardUtils.getMediumTextSize()
                : GraphicKeyboardUtils.getLargeTextSize());
        this.textPaint.setColor(labelColor);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAlpha(255);
        this.textPaint.setAntiAlias(true);
        // Horizontal offset that centres the icon: a key 120 wide with an icon 80 wide gives 20.
        this.iconOffset = (keyWidth - this.baseDrawable.getIntrinsicWidth()) / 2.0f;
        this.leftArrow = theme == null ? keyboardContext.getResources().getDrawable(DrawableIds.swipe_arrow_left) : KeyIcons.getPasteIcon(theme, KeyboardTheme2.getIconStyle());
        this.rightArrow = theme == null ? keyboardContext.getResources().getDrawable(DrawableIds.swipe_arrow_right) : KeyIcons.getCutIcon(theme, KeyboardTheme2.getIconStyle());
        this.threshold = GraphicKeyboardUtils.getTouchSlop();
        // Fades the label colour from alpha 0 at x=0 through 150 at a quarter of the key width to
        // fully opaque at the right end. applyShaderFor uses it for text near the left edge.
        this.leftGradient = new LinearGradient(0.0f, 0.0f, keyWidth, 0.0f, new int[]{Color.argb(0, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor)), Color.argb(150, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor)), Color.argb(255, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor))}, new float[]{0.0f, 0.25f, 1.0f},
                Shader.TileMode.CLAMP);
        // Runs the other way: opaque at x=0, alpha 150 at a quarter of the width, transparent at
        // the key's right end. It is used for text past three quarters of the width.
        this.rightGradient = new LinearGradient(0.0f, 0.0f, keyWidth, 0.0f, new int[]{Color.argb(255, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor)), Color.argb(150, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor)), Color.argb(0, Color.red(labelColor), Color.green(labelColor), Color.blue(labelColor))}, new float[]{0.0f, 0.25f, 1.0f},
                Shader.TileMode.CLAMP);
    }

    public final void setOffset(float offset) {
        // Integer.MAX_VALUE marks the end of the swipe
        if (offset == Integer.MAX_VALUE) {
            this.isScrolling = false;
            this.centerLabel = null;
            return;
        }
        // The offset is clamped to [-width, width]: with a width of 100, 250 becomes 100.
        // Scrolling starts only once the magnitude exceeds the touch slop, and it stays on until
        // the end marker arrives.
        this.scrollOffset = offset;
        if (this.scrollOffset > this.width) {
            this.scrollOffset = this.width;
        }
        if (this.scrollOffset < (-this.width)) {
            this.scrollOffset = -this.width;
        }
        if (Math.abs((double) this.scrollOffset) > ((double) this.threshold)) {
            this.isScrolling = true;
        }
        invalidateSelf();
    }

    /**
     * Gives the language name in that language itself, for example "français" for French, passed
     * through StringNormalizer.normalize.
     */
    private static String formatLanguage(Locale locale) {
        return StringNormalizer.normalize(locale.getDisplayLanguage(locale));
    }

    public void draw(Canvas canvas) {
        TextPaint paint = this.textPaint;
        canvas.save();
        Rect bounds = getBounds();
        if (this.isScrolling) {
            // Label positions use the wider of the bounds and the key width. The shader thresholds
            // in applyShaderFor use only the key width.
            float w = Math.max(bounds.right, this.width);
            float margin = w * 0.02f;
            float offset = this.scrollOffset;
            Drawable leftArrow = this.leftArrow;
            Drawable rightArrow = this.rightArrow;
            leftArrow.setBounds((int) margin, 0, leftArrow.getIntrinsicWidth(), leftArrow.getIntrinsicHeight());
            rightArrow.setBounds((int) ((w - rightArrow.getIntrinsicWidth()) - margin), 0, (int) (w - margin), rightArrow.getIntrinsicHeight());
            leftArrow.draw(canvas);
            rightArrow.draw(canvas);
            // The three labels are resolved once per swipe. The end marker nulls centerLabel so
            // the next swipe reads the locales again.
            if (this.centerLabel == null) {
                StringNormalizer source = this.localeSource;
                this.centerLabel = formatLanguage(source.getCurrentLocale());
                this.leftLabel = formatLanguage(source.getPreviousLocale());
                this.rightLabel = formatLanguage(source.getNextLocale());
            }

            // The baseline sits at 60 percent of the height, raised by the font descent, so
            // descenders stay inside that line.
            float baseline = (this.height * 0.6f) - paint.descent();
            if (this.isScrolling) {
                // With w and width both 100 and offset 30, the centre label is at 80, above 75,
                // and gets the right gradient. The previous label is at -20, below 20, and gets
                // the left gradient. The next label is at 180 and gets the right gradient. The
                // shader is then cleared so later text is drawn unshaded.
                applyShaderFor(paint, (w / 2.0f) + offset);
                canvas.drawText(this.centerLabel, (w / 2.0f) + offset, baseline, paint);
                applyShaderFor(paint, offset - (w / 2.0f));
                canvas.drawText(this.leftLabel, offset - (w / 2.0f), baseline, paint);
                applyShaderFor(paint, (w / 2.0f) + (offset + w));
                canvas.drawText(this.rightLabel, (w / 2.0f) + (offset + w), baseline, paint);
                paint.setShader(null);
            }
        } else {
            canvas.translate(this.iconOffset, 0.0f);
            this.baseDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Chooses a fade by horizontal position: above 0.75 of the key width the right gradient, below
     * 0.2 the left gradient, otherwise no shader.
     */
    private void applyShaderFor(Paint paint, float hPos) {
        if (hPos > this.width * 0.75d) {
            paint.setShader(this.rightGradient);
        } else if (hPos < this.width * 0.2d) {
            paint.setShader(this.leftGradient);
        } else {
            paint.setShader(null);
        }
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getIntrinsicWidth() {
        return (int) this.width;
    }

    public int getIntrinsicHeight() {
        return (int) this.height;
    }

    public final void setTextColor(int targetColor) {
        // A colour of 0 is ignored, so fully transparent black can never be set through this
        // method.
        if (targetColor != 0) {
            this.textPaint.setColor(targetColor);
        }
    }

    public void setLocaleInfo(StringNormalizer source) {
        this.localeSource = source;
    }
}
