/*
 * Draws a keyboard key face from shared pressed, hint and label state: the current language name
 * between numeric and symbol icons, a centered redo icon, or a text label with an optional side
 * panel. setLabel stores that state and keeps the view weakly. On any change it either posts
 * message 5 to a VolumeFadeHandler after 10 ms or at once invalidates the tracked space keys, and
 * drawKey reads the state on each redraw. addKeys and removeKeys keep the list of keys to
 * invalidate. setLocale supplies the language strings that the language-name branch of drawKey
 * needs.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;

import com.solrefen.android.BoolRes;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.tablet.AItypeKey;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class KeyLabelPainter {
    /**
     * Used for the language-name text in drawKey and for the separator line and panel text in
     * drawLabel, which puts its color and stroke width back afterwards.
     */
    final Paint keyPaint;
    /**
     * Bold and centered; only drawLabel draws the label text with it.
     */
    private final Paint labelPaint;
    private boolean pressed;
    private boolean showHint;

    /**
     * setLabel sets this true with alpha 30 when a hint or non-empty label is shown, and false
     * with alpha 255 when both are cleared; drawKey uses alpha as the opacity of the hint
     * background.
     */
    boolean hasLabel;
    int alpha;
    private CharSequence label;

    /**
     * Base text size in pixels, resolved once in the constructor; the language name shrinks from
     * it, and drawLabel uses it unchanged.
     */
    private float textSize;
    /**
     * Scratch bounds reused by every measurement in drawKey.
     */
    private Rect measureRect;
    /**
     * Set by setLocale and null until then.
     */
    private String primaryLabel;
    private String secondaryLabel;
    private final Rect labelBounds = new Rect();
    /**
     * Space keys collected by addKeys; invalidateKeys redraws each one.
     */
    private final List keys = new LinkedList();
    private KeyboardTheme2 settings;
    private VolumeFadeHandler handler;
    /**
     * Weak, so the painter does not keep the view alive; it is replaced only when setLabel sees a
     * change.
     */
    private WeakReference viewRef;
    /**
     * Static, so every constructor call overwrites it for all instances.
     */
    private static float density;

    /**
     * Width fraction of the redo icon in drawKey: on a 200 px key it gives a 160 px icon inset 20
     * px on each side.
     */
    private static float scaleFactor = 0.8f;

    public KeyLabelPainter(Context context, KeyboardTheme2 cfg) {
        settings = cfg;
        density = context.getResources().getDisplayMetrics().density;

        labelPaint = new Paint();
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextSize(40);

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAlpha(255);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);

        keyPaint = new Paint();
        keyPaint.setAlpha(255);
        keyPaint.setAntiAlias(true);
        keyPaint.setDither(true);
        keyPaint.setTextAlign(Paint.Align.CENTER);

        // A boolean resource picks the small or medium text appearance; the fallback sizes scale
        // with density, so density 2 gives 28 px or 36 px.
        textSize = context.getResources()
                .getBoolean(BoolRes.useSmallLabelText)
                ? resolveTextSize(context, android.R.style.TextAppearance_Small, (int)(14 * density))
                : resolveTextSize(context, android.R.style.TextAppearance_Medium, (int)(18 * density));
        measureRect = new Rect();
    }

    /**
     * Reads textSize from the given appearance style and returns base unchanged if the lookup
     * throws.
     */
    private static int resolveTextSize(Context context, int ts, int base) {
        int[] attr = new int[] {
            android.R.attr.textSize
        };
        TypedArray sizeParams = context.getTheme().obtainStyledAttributes(ts, attr);
        try {
            base = sizeParams.getDimensionPixelSize(sizeParams.getResourceId(0, 0), base);
        } catch (final Exception e) {
            // keep the default size
        }
        return base;
    }

    /**
     * Does nothing once the view has been collected; with animated true it also re-posts message 5
     * after 10 ms.
     */
    protected final void invalidateKeys(boolean animated) {
        if (viewRef == null) {
            return;
        }
        final LatinKeyboardBaseView view = (LatinKeyboardBaseView)viewRef.get();
        if (view != null) {
            for (final Iterator i = keys.iterator(); i.hasNext(); ) {
                final AItypeKey key = (AItypeKey)i.next();
                view.invalidateKey(key);
            }
            if (animated && handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(5), 10L);
            }
        }
    }

    /**
     * Adds keys to re-draw their label on text state change
     */
    public final void addKeys(KeyboardLayout lay) {
        // Only the layout's space keys are tracked, and the contains check stores each key once,
        // so adding a layout twice does not double the invalidations.
        for (final Keyboard.Key aSpace : lay.getSpaceKeys()) {
            final AItypeKey k = (AItypeKey)aSpace;
            if (!keys.contains(k)) {
                keys.add(k);
            }
        }
    }

    /**
     * Because addKeys never stores duplicates, a single remove per key drops it fully.
     */
    public final void removeKeys(KeyboardLayout lay) {
        for (final AItypeKey aSpace : (List<AItypeKey>)lay.getSpaceKeys()) {
            keys.remove(aSpace);
        }
    }

    /**
     * Returns true when pressed, hint or label differ from the stored values; the label is
     * compared by reference, so equal text in a new object still counts as a change. The new
     * values are stored either way, but the view reference, alpha and scheduling change only on a
     * change.
     */
    public final boolean setLabel(boolean press, CharSequence keyLabel, boolean hint,
        LatinKeyboardBaseView tv) {
        // Created on the first call and kept for the painter's lifetime.
        if (null == handler) {
            handler = new VolumeFadeHandler(this);
        }
        boolean rv = false;
        if (pressed != press || label != keyLabel || showHint != hint) {
            rv = true;
        }
        pressed = press;
        label = keyLabel;
        showHint = hint;
        if (rv) {
            if (handler != null) {
                // Clears any queued message 5 so an earlier step does not stay pending after the
                // label changes.
                handler.removeMessages(5);
            }

            viewRef = new WeakReference(tv);

            // Showing a hint or text restarts alpha at 30 and schedules message 5 after 10 ms;
            // clearing both makes it fully opaque and invalidates the keys at once.
            if (showHint || !TextUtils.isEmpty(label)) {
                hasLabel = true;
                alpha = 30;
                if (handler != null) {
                    handler.removeMessages(5);
                    handler.sendMessageDelayed(handler.obtainMessage(5), 10L);

                }
            } else {
                if (handler != null) {
                    handler.removeMessages(5);
                }
                hasLabel = false;
                alpha = 255;
                invalidateKeys(false);
            }
        }
        return rv;
    }

    /**
     * Leaves the paint at the given size, which is why drawKey sets the final size explicitly
     * after measuring.
     */
    private static int measureTextWidth(Paint paint, String text, float size, Rect bounds) {
        paint.setTextSize(size);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Draws the background first, then picks one of three contents: the language name, the redo
     * icon when idle, or the label with hint styling.
     */
    public final void drawKey(Canvas canvas, KeyboardLayout lay, AItypeKey key, Drawable up,
        float width, float height) {
        int keyTextColor = settings
                .getKeyTextColor();
        int keyHintColor = settings.getKeyHintColor();
        up.draw(canvas);
        // Text baseline: 80% of height when pressed, otherwise 0.85 × 0.80 = 68%; for a 100 px
        // key, 80 or 68.
        float labelBaseY = pressed ? height * 0.80F : 0.85F * height * 0.80F;

        // Runs only with no label and a layout that has a locale and more layouts to switch to;
        // primaryLabel must already be set by setLocale.
        if (label == null && lay.getLocale() != null && lay.hasMoreLayouts()) {
            Drawable nums = KeyIcons
                    .getNumericIcon(settings, KeyboardTheme2.getIconStyle());
            Drawable syms = KeyIcons
                    .getSymbolsIcon(settings, KeyboardTheme2.getIconStyle());

            if (settings.shouldTintKey(key)) {
                nums.setColorFilter(settings.getSpaceLabelColor(), PorterDuff.Mode.SRC_IN);
                syms.setColorFilter(settings.getSpaceLabelColor(), PorterDuff.Mode.SRC_IN);
            }

            Paint paint = keyPaint;
            int w = (int)width;
            int h = (int)height;
            float maxWidth = w;
            float maxLabelWidth = maxWidth * 1.0f;
            float textSize = this.textSize;
            // A missing icon counts as 0. The room for text is the key width minus two symbol
            // widths, one on each side.
            float bottomRowMargin = (syms != null) ? syms.getIntrinsicHeight() : 0;
            float symbolWidth = (nums != null) ? nums.getIntrinsicWidth() : 0;
            float sideMargin = symbolWidth * 1.0f;
            float horizMargin = sideMargin + symbolWidth;
            float labelWidth = measureTextWidth(paint, primaryLabel, textSize, measureRect);
            // Shrinks in proportion to fit and never grows: a 200 px key with 30 px icons leaves
            // 140 px, and a 175 px label at size 40 gives ratio 0.8, so size 32.
            float size1 = Math.min((maxLabelWidth - horizMargin) / labelWidth, 1.0f) * textSize;
            float scale1 = size1 / textSize;
            // In that example the scale of 0.8 keeps primaryLabel; a 200 px label would give 0.7
            // and switch to secondaryLabel. The width test catches a re-measured width that still
            // exceeds the room.
            int finalWidth1 = measureTextWidth(paint, primaryLabel, size1, measureRect);
            // Fall back to the short label when the full one would be shrunk too much
            boolean useSecondLabel = scale1 < 0.80F || finalWidth1 > maxLabelWidth - horizMargin;
            int finalWidth;
            if (useSecondLabel) {
                // Icon placement below uses this width measured at the base size, not at size2.
                finalWidth = measureTextWidth(paint, secondaryLabel, textSize, measureRect);
                float size2 = Math.min((maxLabelWidth - horizMargin) / finalWidth, 1.0f) * textSize;
                paint.setTextSize(size2);
            } else {
                paint.setTextSize(size1);
                finalWidth = finalWidth1;
            }
            // labelY is 0.68 × h; both icons are bottom-aligned on it and reach up by the symbol
            // icon's height.
            float labelY = h * 0.85F;
            labelY *= 0.80F;
            int symbolY = (int)(labelY - bottomRowMargin);
            // Integer division because both operands are ints, e.g. (200 − 141) / 2 = 29.
            float labelX = (w - finalWidth) / 2;
            if (nums != null && syms != null) {
                // The numeric icon ends at the text's left edge and the symbol icon starts at its
                // right edge.
                nums.setBounds((int)(labelX - symbolWidth), symbolY, (int)labelX,
                    (int)labelY);
                syms.setBounds((int)(labelX + finalWidth), symbolY,
                    (int)(labelX + finalWidth + symbolWidth), (int)labelY);
            }

            String textToUse = useSecondLabel ? secondaryLabel : primaryLabel;
            // Centered on the key; subtracting descent lifts the text so its descenders stay above
            // labelBaseY.
            KeyPainter.drawTextWithShadow(canvas, keyPaint, textToUse, width / 2.0f, labelBaseY - keyPaint.descent(), settings.getSpaceLabelColor(),
                settings.getShadowColor(), settings.getShadowRadius());

            if (nums != null && syms != null) {
                nums.draw(canvas);
                syms.draw(canvas);
            }
        } else {
            // When neither pressed nor hinting, only the redo icon is drawn, centered with its
            // bottom at 85% of height: width 200, height 100 and a 40 px tall icon give bounds
            // 20,45 to 180,85.
            if (!pressed && !showHint) {
                float iconWidth = width * scaleFactor;
                float iconXPos = (width - iconWidth) / 2;
                final Drawable redoIcon = KeyIcons
                        .getRedoIcon(settings, KeyboardTheme2.getIconStyle());
                final int iconHeight = redoIcon.getIntrinsicHeight();
                float iconYPos = 0.85F * height - iconHeight;
                redoIcon.setBounds((int)iconXPos, (int)iconYPos, (int)(iconXPos + iconWidth),
                    (iconHeight + (int)iconYPos));
                redoIcon.draw(canvas);
            } else {
                if (settings.isHintBackgroundEnabled()) {
                    final Drawable background = settings.getHintBackground();
                    if (background != null) {
                        // Fills the whole key, with opacity taken from the current alpha.
                        background.setBounds(0, 0, (int)key.keyWidth, (int)key.keyHeight);
                        background.setAlpha(alpha);
                        background.draw(canvas);
                    } else {
                        final Drawable icon = up;
                        // Without a hint drawable, the key background is drawn again tinted with
                        // the hint color, its alpha capped by both the current alpha and the
                        // color's own alpha.
                        icon.setColorFilter(Color.argb(Math.min(alpha, Color.alpha(keyHintColor)),
                            Color.red(keyHintColor), Color.green(keyHintColor),
                            Color.blue(keyHintColor)), PorterDuff.Mode.SRC_IN);
                        icon.draw(canvas);
                    }

                    int keyHintTextColor = settings
                            .getHintTextColor();
                    // If the hint text color equals the hint key color, the alternate color is
                    // used instead.
                    if (keyHintTextColor == keyHintColor) {
                        keyHintTextColor = settings.getAlternateHintTextColor();
                    }

                    // The shadow gets the fallback color only when the colors still match after
                    // that swap; otherwise it reuses the text color.
                    int keyHintShadowColor = keyHintTextColor == keyHintColor
                            ? settings.getFallbackHintTextColor()
                            : keyHintTextColor;

                    drawLabel(canvas, keyHintTextColor, keyHintShadowColor, width, height,
                        labelBaseY, showHint, key, lay.getKeyWidth());
                } else {
                    // Without a hint background, the label text color and key text color serve as
                    // text and shadow colors.
                    drawLabel(canvas, settings.getLabelTextColor(), keyTextColor, width, height,
                        labelBaseY, showHint, key, lay.getKeyWidth());
                }
            }
        }
    }

    /**
     * Draw the key label
     */
    private void drawLabel(Canvas canvas, int textColor, int shadowColor, float width,
        float height, float propLabelBaseY, boolean rightHandSide, AItypeKey key,
        int totalKeysWidth) {
        float horizontalNs = 0.9f; // Text block is 90% of the key
        // Draws nothing for a null or empty label.
        if (!TextUtils.isEmpty(label)) {
            // Cuts labels longer than 20 chars to 20 plus an ellipsis. The field itself is
            // replaced, so the cut persists across draws, and a later setLabel with the original
            // object counts as a change.
            if (label.length() > 20) {
                label = new StringBuilder(label.subSequence(0, 20)).append((char)0x2026);
            }
            labelPaint.setTextSize(textSize
                );

            // A zero text color means the shadow color is drawn instead; any other color is forced
            // fully opaque.
            if (textColor == 0) {
                textColor = shadowColor;
            } else {
                textColor = Color.argb(255, Color.red(textColor), Color.green(textColor),
                    Color.blue(textColor));
            }
            float keyWidth = width * horizontalNs;
            float propLabelBaseX = width * 0.5f;
            // The side panel appears in hint mode, since rightHandSide receives showHint, or when
            // the theme asks for a label icon.
            if (rightHandSide || settings.showLabelIcon()) {
                KeyIcons.getCopyIcon(settings, KeyboardTheme2.getIconStyle());
                settings.shouldTintKey(key);
                Paint paint = keyPaint;
                int size = settings.getShadowColor();
                float shadowColor1 = settings.getShadowRadius();
                Rect labelBounds = this.labelBounds;
                String label = this.label.toString();
                KeyboardTheme2 settings = this.settings;
                int oldColor = paint.getColor();
                float textScale = 0.8f;
                int borderColor = shadowColor;
                paint.setColor(borderColor);
                // The separator sits 4 dp left of the translated origin and runs from 10% of
                // height plus top padding to the same distance from the bottom: height 100 and
                // padding 5 give y 15 to 85.
                float right2ColW = 4 * density;
                float rightY1 = height * 0.10f + settings.getKeyPadding().top;
                float rightY2 = height - rightY1;
                float right2ColX = 0 - right2ColW;
                float borderWidth = paint.getStrokeWidth();
                final Drawable cfgDrawable = KeyIcons
                        .getRedoIcon(settings, KeyboardTheme2.getIconStyle());
                final int configLabelBaseY = cfgDrawable.getIntrinsicHeight();
                float icontBaseY = height * 0.85F - configLabelBaseY;
                // Panel width is 90% of the layout's key width less the right padding, e.g. 100 ×
                // 0.9 − 5 = 85 px.
                float drawableWidth = totalKeysWidth * horizontalNs - settings.getKeyPadding().right;
                int size2 = (int)drawableWidth;
                float rightHandPos;
                Drawable drawable;
                if (rightHandSide) {
                    // In hint mode the origin moves so the panel ends one padding inside the key's
                    // right edge. The label is fitted to 80% of the panel width with its baseline
                    // at 90% of height, and the home icon spans the panel.
                    rightHandPos = width - size2 - settings.getKeyPadding().right;
                    canvas.translate(rightHandPos, 0);
                    drawable = KeyIcons
                            .getHomeIcon(settings, KeyboardTheme2.getIconStyle());
                    KeyPainter.drawFittedText(canvas, paint, label, size2 / 2.0f, height * (1f - 0.1f), borderColor, size,
                        shadowColor1, size2 * textScale, height / 2, labelBounds);

                    drawable.setBounds(0, 0, size2, drawable.getIntrinsicHeight());
                } else {
                    float cfgDrawableWidth = cfgDrawable.getIntrinsicWidth();
                    // Outside hint mode the panel is only the redo icon, with its bottom at 85% of
                    // height.
                    rightHandPos = width - cfgDrawableWidth - settings.getKeyPadding().right;
                    canvas.translate(rightHandPos, 0);
                    drawable = cfgDrawable;
                    cfgDrawable.setBounds(0, (int)icontBaseY, (int)cfgDrawableWidth,
                        (int)icontBaseY + configLabelBaseY);
                }
                paint.setStrokeWidth(2);
                canvas.drawLine(right2ColX, rightY1, right2ColX, rightY2, paint);

                // The tint is cleared right after drawing so the filter does not stay on the
                // drawable.
                drawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
                drawable.draw(canvas);
                drawable.setColorFilter(null);

                // Undoes the earlier translate so later drawing uses the key's own origin.
                canvas.translate(0 - rightHandPos, 0);

                if (rightHandSide) {
                    // In hint mode the redo icon fills 80% of the space left of the panel,
                    // separator offset included. It is centered and then shifted by rightHandPos
                    // through a translate pair that is undone right after drawing.
                    drawableWidth = (width - size2 + right2ColX) * 0.8f;
                    float iconRiPack = (width - drawableWidth) / 2;
                    cfgDrawable.setBounds((int)iconRiPack, (int)icontBaseY, (int)(iconRiPack + drawableWidth),
                        (int)icontBaseY + configLabelBaseY);
                    rightHandPos = drawableWidth / 2
                            - settings.getKeyPadding().right - width * 0.10f;

                    canvas.translate(0 - rightHandPos, 0);
                    cfgDrawable.draw(canvas);
                    canvas.translate(rightHandPos, 0);
                }
                // keyPaint is shared with drawKey, so its color and stroke width are restored.
                paint.setColor(oldColor);
                paint.setStrokeWidth(borderWidth);
            }

            // Outside hint mode the label itself is drawn. With the label icon its center moves to
            // (width − totalKeysWidth) / 2, and the fitting width is 90% of width minus
            // totalKeysWidth.
            if (!rightHandSide) {
                if (settings
                        .showLabelIcon()) {
                    propLabelBaseX = (width - totalKeysWidth) / 2;
                }
                KeyPainter.drawFittedText(canvas, labelPaint, label.toString(), propLabelBaseX, propLabelBaseY - labelPaint.descent(), textColor,
                    settings.getShadowColor(), settings.getShadowRadius(), keyWidth - totalKeysWidth,
                    height * 0.5f, labelBounds);
            }
        }
    }

    /**
     * Sets the same typeface on both paints.
     */
    public final void setTypeface(Typeface helvetica) {
        keyPaint.setTypeface(helvetica);
        labelPaint.setTypeface(helvetica);
    }

    /**
     * Primary is the language's name in its own language and secondary is the language code, both
     * passed through StringNormalizer; a null locale keeps the previous labels.
     */
    public final void setLocale(Locale uiLocale) {
        if (uiLocale != null) {
            primaryLabel = StringNormalizer.normalize(uiLocale.getDisplayLanguage(uiLocale));
            secondaryLabel = StringNormalizer.normalize(uiLocale.getLanguage());
        }
    }
}
