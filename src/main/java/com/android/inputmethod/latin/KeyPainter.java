/*
 * Static drawing helpers for keyboard keys: sizing text and painting it with a shadow or glow,
 * choosing labels with caps handling, placing icons, and tinting key drawables from theme colors.
 * The text methods change the caller's Paint size and restore it after drawing, but color, shadow
 * layer and filter changes stay on the Paint or Drawable for the caller. getKeyLabel chooses a
 * label and passes some cases to applyCapsMode, which combines the theme's caps mode with the
 * layout's shift state.
 */
package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.CapsModeOption;
import com.solrefen.tablet.AItypeKey;

import java.util.Locale;

public final class KeyPainter {

    /**
     * Shrinks the paint until the measured text bounds fit both maxWidth and maxHeight, draws with
     * drawTextWithShadow, then restores the starting size. Each step removes the larger of one
     * unit or ten percent, so 40 becomes 36 while 8 becomes 7. It stops after 15 steps or once the
     * size is 5 or less, so very long text can still overflow. bounds is caller scratch space and
     * keeps the last measured bounds.
     */
    public static void drawFittedText(
            final Canvas canvas, final Paint paint, final String text,
            final float x, final float y, final int colorNormal, final int colorSpacial,
            final float textShadowDy, final float maxWidth, final float maxHeight, final Rect bounds) {
        final float orignalTextSize = paint.getTextSize();  //Starting textSize
        paint.getTextBounds(text, 0, text.length(), bounds);
        int attempt = 0;
        while (paint.getTextSize() > 5 && attempt < 15 && (bounds.width() > maxWidth || bounds.height() > maxHeight)) {
            paint.setTextSize(Math.min(paint.getTextSize() - 1, paint.getTextSize() * 0.9f));  //keep reducing the size (for fast shrinking text)
            paint.getTextBounds(text, 0, text.length(), bounds);
            attempt++;
        }
        KeyPainter.drawTextWithShadow(canvas, paint, text, x, y, colorNormal, colorSpacial, textShadowDy);
        paint.setTextSize(orignalTextSize);
    }

    //to draw text shrunk to fit the given width
    public static void drawTextFitWidth(final Canvas canvas, final Paint paint, final String text, final float x, final float y, final int colorNormal, final int colorSpacial, final float textShadowDy, final float maxWidth) {
        // fitTextSize is called with persistStyle true, so it leaves the shrunk size on the paint;
        // the size is saved here so it can be restored after drawing.
        final float orignalTextSize = paint.getTextSize();  //Starting textSize
        fitTextSize(paint, text, maxWidth, true);
        drawTextWithShadow(canvas, paint, text, x, y, colorNormal, colorSpacial, textShadowDy);
        paint.setTextSize(orignalTextSize);
    }

    /**
     * Draws the text twice: first in colorSpacial, moved down by textShadowDy, as a hard shadow,
     * then in colorNormal on top. Any blur shadow layer already on the paint, such as one left by
     * drawGlowText, is cleared first. The paint keeps colorNormal afterwards.
     */
    public static void drawTextWithShadow(final Canvas canvas, final Paint paint, final String text, final float x, final float y,
            final int colorNormal, final int colorSpacial, final float textShadowDy) {
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        paint.setColor(colorSpacial);
        canvas.drawText(text, x, y + textShadowDy, paint);
        paint.setColor(colorNormal);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws the text with a blurred glowRadius shadow in glowColor centered beneath it, after
     * shrinking it to maxWidth. The text size is restored, but the shadow layer stays set on the
     * paint.
     */
    public static void drawGlowText(final Canvas canvas, final Paint paint, final String text, final float x, final float y,
            final float glowRadius, final int glowColor, final float maxWidth) {
        paint.setShadowLayer(glowRadius, 0.0f, 0.0f, glowColor);
        final float orignalTextSize = paint.getTextSize();  //Starting textSize
        fitTextSize(paint, text, maxWidth, true);
        canvas.drawText(text, x, y, paint);
        paint.setTextSize(orignalTextSize);
    }

    /**
     * Unlike drawFittedText, this checks width only and shrinks one unit per step, stopping at
     * size 5 or after 15 steps. It returns the size from before fitting; the fitted size can only
     * be read back from the paint, and only when persistStyle keeps it.
     */
    public static float fitTextSize(final Paint paint, final String text, final float maxWidth, final boolean persistStyle) {
        final float originalTextSize = paint.getTextSize();  //Starting textSize
        int i = 0;
        while (paint.getTextSize() > 5 && i < 15 && paint.measureText(text) > maxWidth) {
            paint.setTextSize(paint.getTextSize() - 1);  //shrink the size 1 pixel at a time
            i++;
        }
        if (!persistStyle) {
            //restore the original size unless the fitted size should be kept
            paint.setTextSize(originalTextSize);
        }
        return originalTextSize;
    }

    /**
     * Only texts of one or two characters are case-adjusted; null, empty or longer labels pass
     * through unchanged. In automatic mode a lowercase first character is upper-cased only when
     * the layout is shifted and alphabetic, so "a" becomes "A" there, while "1" or an unshifted
     * "a" stays as is. A caps mode that no case matches leaves the result null.
     */
    public static String applyCapsMode(final CharSequence text, final Locale locale, final KeyboardTheme2 theme, KeyboardLayout keyboardLayout) {
        String result = null;
        if (!TextUtils.isEmpty(text) && text.length() < 3) {
            switch (theme.getCapsMode()) {
            case CAPS_MODE_AUTOMATIC:
                // ignore caps mode, for non alpha keys
                result = (keyboardLayout != null && keyboardLayout.isShifted() && keyboardLayout instanceof KeyboardLayout && keyboardLayout.isAlphabeticLayout() && Character.isLowerCase(text.charAt(0))) ?
                        text.toString().toUpperCase(locale) : text.toString();
                break;
            case CAPS_MODE_ALLWAYS_LOWER:
                result = text.toString().toLowerCase(locale);
                break;
            case CAPS_MODE_ALLWAYS_UPPER:
                result = text.toString().toUpperCase(locale);
                break;
            }
        } else {
            result = text == null ? null : text.toString();
        }
        return result;
    }

    public static String getKeyLabel(final boolean keyboardShifted,
            final AItypeKey key, final boolean altChar,
            final boolean showPopupIndicator,
            final Locale locale, final KeyboardLayout keyboardLayout,
            final KeyboardTheme2 theme) {
        // Decision order: the alternate character when altChar is set; on a Korean alphabetic
        // layout, the first popup character if shifted with a popup indicator, otherwise the plain
        // label; a switcher's alternate character while its hint shows; the raw label under
        // always-lower caps; a non-empty upper-case label when shifted; otherwise the label
        // through applyCapsMode. keyboardLayout is dereferenced on every path except altChar.
        return altChar ?
                KeyPainter.applyCapsMode(key.alternateChar, locale, theme, keyboardLayout) :
                    keyboardLayout.isKoreanAlphabetic() ?
                            keyboardShifted && showPopupIndicator ? "" + key.popupCharacters.charAt(0) : key.label.toString() :
                                key.isSwitcher && key.hintVisible ? key.alternateChar :

                                    theme.getCapsMode() == CapsModeOption.CAPS_MODE_ALLWAYS_LOWER ? key.label.toString() :
                                        keyboardShifted && !TextUtils.isEmpty(key.upperCaseLabel) ? key.upperCaseLabel :
                                            KeyPainter.applyCapsMode(key.label, locale, theme, keyboardLayout);
    }

    /**
     * Clamps the key's icon size and draws it at an offset from padding and the hint and popup
     * allowances. The canvas is translated there and back, so the caller's transform is unchanged
     * afterwards.
     */
    public static void drawKeyIcon(final Canvas canvas,
            final Rect padding,
            final AItypeKey key,
            final float rightAddHint,
            final float rightAddPopup,
            final float hintGutter_Vertical_TopToText,
            final float specialMaxWidthFactor) {
        final Drawable icon = key.icon;
        int drawableWidth = icon.getIntrinsicWidth();
        // Width is capped at 90 percent of the key width minus specialMaxWidthFactor: with a
        // 100-wide key and a factor of 10, an icon 96 wide is drawn 80 wide.
        if (drawableWidth >= key.keyWidth * 0.9 - specialMaxWidthFactor) {
            drawableWidth = (int) (key.keyWidth * 0.9 - specialMaxWidthFactor);
        }
        int drawableHeight = icon.getIntrinsicHeight();
        // Height is capped the same way, at 95 percent of the key height minus the top gutter.
        if (drawableHeight >= key.keyHeight * 0.95 - hintGutter_Vertical_TopToText) {
            drawableHeight = (int) (key.keyHeight * 0.95 - hintGutter_Vertical_TopToText);
        }
        final float dx;
        final float dy;
        dx = (padding.left + rightAddHint - padding.right - drawableWidth) / 2;
        // With hint text, only 60 percent of rightAddPopup is used and the gutter is added, which
        // moves the icon to leave room for the hint. A full-height switcher uses 85 percent
        // instead.
        if (key.hintText != null) {
            dy = (0.6f * rightAddPopup + hintGutter_Vertical_TopToText + padding.top - padding.bottom - drawableHeight) / 2;
        } else
            if (key.isSwitcher && key.heightFactor == 1) {
                //Lower the icon to look centered
                dy = (padding.top + 0.85f * rightAddPopup - padding.bottom - drawableHeight) / 2;
            } else {
                dy = (padding.top + rightAddPopup - padding.bottom - drawableHeight) / 2;
            }
        canvas.translate(dx, dy);
        // Bounds start at the origin because the translate has already positioned the canvas.
        icon.setBounds(0, 0, drawableWidth, drawableHeight);
        icon.draw(canvas);
        canvas.translate(-dx, -dy);
    }

    /**
     * Tints a key drawable, starting from no filter. Masked keys use the theme mask color with
     * SRC_IN, or their own mask with DST_IN when that color is 0. Other non-action keys take the
     * first nonzero theme color in the order on, switcher, pressed, modifier, then plain
     * background; plain background applies only outside the default theme. Unmasked action keys
     * get no tint from these branches.
     */
    public static void applyKeyColorFilter( final Drawable dr, final AItypeKey key,
            final boolean pressed, final KeyboardTheme2 theme, final boolean defaultKbdTheme) {
        dr.setColorFilter(null);
        if (key.hasColorMask) {
            final int colorMaskColor = theme.getColorMaskColor();
            if (colorMaskColor == 0) {
                dr.setColorFilter(key.colorMask, PorterDuff.Mode.DST_IN);
            } else {
            dr.setColorFilter(colorMaskColor, PorterDuff.Mode.SRC_IN);
            }
        } else if (!KeyCodeUtils.isActionKey(key)) {
            if (key.on && theme.getOnKeyColor() != 0) {
                dr.setColorFilter(theme.getOnKeyColor(), PorterDuff.Mode.SRC_IN);
            } else if (key.isSwitcher && theme.getSwitcherKeyColor() != 0) {
                dr.setColorFilter(theme.getSwitcherKeyColor(), PorterDuff.Mode.SRC_IN);
            } else if (pressed && theme.getHighlightColor() != 0) {
                dr.setColorFilter(theme.getHighlightColor(), PorterDuff.Mode.SRC_IN);
            } else if (key.modifier && theme.getModifierKeyColor() != 0) {
                dr.setColorFilter(theme.getModifierKeyColor(), PorterDuff.Mode.SRC_IN);
            } else if (theme.getKeyBackgroundColor() != 0 && !key.modifier &&
                    !defaultKbdTheme && !key.on && !key.isSwitcher) {
                dr.setColorFilter(theme.getKeyBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
        }
        // On the default theme this replaces every filter set above: the text color override if it
        // is nonzero, otherwise no filter at all.
        if (defaultKbdTheme) {
            if (theme.getKeyTextColorOverride() != 0) {
                dr.setColorFilter(theme.getKeyTextColorOverride(), PorterDuff.Mode.SRC_IN);
            } else {
                dr.setColorFilter(null);
            }
        }

    }
}
