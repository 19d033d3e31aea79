package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.VisibilityMode;
import com.solrefen.keyboard.keys.FontFamily;
import com.solrefen.tablet.AItypeKey;

import java.util.HashMap;

/**
 * Draws the small hint on a key: an icon, a one- or two-line hint text, or a single character
 * taken from keyHint or popupCharacters.
 */
public class KeyLabelPainter2
{
    private static final String TAG = KeyLabelPainter2.class.getSimpleName();
    private static final int BOLD_COLOR = Color.parseColor("#FFFCAE00");
    private static final int LABEL_COLOR = Color.parseColor("#EF6500");

    /**
     * '8' is the probe character whose width decides how far a corner hint is pulled back inside
     * the key.
     */
    private final char measureChars[] = {
        '8'
    };
    private float scaleFactor;
    private final Rect textBounds = new Rect();
    private double scale;
    private final RectF labelInsets = new RectF();
    private final RectF iconInsets = new RectF();
    private int insetRight;
    private int insetTop;
    private int offsetY;
    private int offsetX;
    private final HashMap fontHeightCache = new HashMap();
    private final Paint popupPaint = new TextPaint();
    private final Paint boldPaint;
    private final Paint labelPaint;
    private final SparseArray scaleCache = new SparseArray();
    private final SparseArray widthCache = new SparseArray();
    private boolean blurEnabled;
    private BlurMaskFilter blurFilter;

    public KeyLabelPainter2(Context context)
    {
        scaleFactor = 1.0F;
        popupPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        popupPaint.setAntiAlias(true);
        popupPaint.setDither(true);
        boldPaint = new TextPaint();
        boldPaint.setColor(BOLD_COLOR);
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        boldPaint.setDither(true);
        boldPaint.setAntiAlias(true);
        labelPaint = new Paint();
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTypeface(FontFamily.HELVETICA.loadTypeface(context));
        labelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        Resources resources = context.getResources();
        
        android.util.DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        
        // Blur radius is 2 dp in pixels, e.g. 6 at density 3; the filter is attached only while
        // blur is enabled.
        blurFilter = new BlurMaskFilter(2.0F * displaymetrics.density, android.graphics.BlurMaskFilter.Blur.NORMAL);
    }
    
    private void updateRects()
    {
    	scaleRect(labelInsets);
        scaleRect(iconInsets);
    }
    
    /**
     * Scales left and right by scale, then moves right in by insetRight and top down by insetTop;
     * bottom stays as given. Both setters copy fresh rects in first, so repeated calls do not
     * compound.
     */
    private void scaleRect(RectF rectf)
    {
    	rectf.left = (float)((double)rectf.left * scale);
        rectf.right = (float)((double)rectf.right * scale) - (float)insetRight;
        rectf.top += insetTop;
    }

    /**
     * f and f1 are the key width and height; i and j become the vertical and horizontal offsets.
     */
    public final void drawKey(Canvas canvas, AItypeKey aitypekey, float f, float f1, int i, int j, KeyboardTheme2 keyboardtheme2)
    {
        popupPaint.setTypeface(keyboardtheme2.getHintTypeface());
        VisibilityMode visibilitymode = keyboardtheme2.getHintVisibility();
        boolean flag = keyboardtheme2.shouldShowHints();
        offsetY = i;
        offsetX = j;
        // ALWAYS_SHOW forces hints on whatever the theme says; AUTOMATIC draws nothing for keys
        // that are neither switchers nor marked showHint.
        if(visibilitymode == VisibilityMode.ALWAYS_SHOW)
            flag = true;
        else
        if(visibilitymode == VisibilityMode.AUTOMATIC && !aitypekey.isSwitcher && !aitypekey.showHint)
            return;
        // Switcher hints are drawn only on tablets; under ALWAYS_HIDE only keys with hint text go
        // on.
        if(!GraphicKeyboardUtils.isTablet() && aitypekey.isSwitcher || visibilitymode == VisibilityMode.ALWAYS_HIDE && TextUtils.isEmpty(aitypekey.hintText))
            return;
        Paint paint;
        String s;
        if(aitypekey.isSwitcher)
            popupPaint.setColor(keyboardtheme2.getSwitcherHintColor());
        else
        if(aitypekey.modifier)
            popupPaint.setColor(keyboardtheme2.getModifierHintColor());
        else
            popupPaint.setColor(keyboardtheme2.getHintTextColor());
        if(flag && aitypekey.hintIcon != null)
        {
            paint = popupPaint;
            Drawable drawable = aitypekey.hintIcon;
            // The icon fills the key minus the icon insets, e.g. a 100 by 60 key with right inset
            // 10 and top inset 8 gives 90 by 52.
            int k = (int)(f - iconInsets.right);
            int i1 = (int)(f1 - iconInsets.top);
            drawable.setBounds(0, 0, k, i1);
            // Shifts the icon 2% of the key width left and 2% of the height down, e.g. 2 px each
            // way on a 100 by 100 key.
            float f2 = aitypekey.x - (int)(0.02D * (double)f);
            float f6 = f2 + (float)offsetX;
            float f7 = (float)((double)(aitypekey.y + iconInsets.top + (float)offsetY) + 0.02D * (double)f1);
            // Left-side hints on modifiers move right by the left inset, or by 2.5 times the right
            // inset when the left inset is not positive.
            if(aitypekey.modifier && aitypekey.isHintOnTheLeftSide)
            {
                double d;
                if(iconInsets.left > 0.0F)
                    d = iconInsets.left;
                else
                    d = (double)iconInsets.right * 2.5D;
                f6 = (float)(d + (double)f6);
            }
            // Function code -100 keeps its own icon colors. A color filter set here stays on the
            // drawable for later draws.
            if(keyboardtheme2.shouldTintHintIcon(aitypekey) && aitypekey.functionCode != -100)
                drawable.setColorFilter(paint.getColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            // Translating back restores the canvas origin for the next key drawn on the same
            // canvas.
            canvas.translate(f6, f7);
            drawable.draw(canvas);
            canvas.translate(-f6, -f7);
            return;
        }
        if(aitypekey.hintText != null)
        {
            int l = aitypekey.hintText.indexOf(" ");
            // Size is the smaller of 20% of width and 30% of height, e.g. 100 by 60 gives 18.
            labelPaint.setTextSize(Math.min(0.2F * f, 0.3F * f1));
            float f3 = 0.5F * f + (float)aitypekey.x;
            // Baseline sits at 85% of the key height, or 70% for sticky keys.
            float f5 = f1 * (float)(aitypekey.sticky ? 0.7F : 0.85F) + (float)aitypekey.y;
            // Hints longer than five characters with a space after the first character split at
            // the first space. The first word goes above by its own bound height plus 5 px, and
            // the rest sits on the baseline.
            if(aitypekey.hintText.length() > 5 && l > 0)
            {
                Rect rect = new Rect();
                labelPaint.getTextBounds(aitypekey.hintText, 0, l, rect);
                drawThemedText(canvas, labelPaint, aitypekey.hintText.substring(0, l), f3, (f5 - (float)rect.height()) - 5F, f, keyboardtheme2);
                drawThemedText(canvas, labelPaint, aitypekey.hintText.substring(l + 1), f3, f5, f, keyboardtheme2);
                return;
            } else
            {
                drawThemedText(canvas, labelPaint, aitypekey.hintText, f3, f5, f, keyboardtheme2);
                return;
            }
        }
        paint = popupPaint;
        if(aitypekey.popupCharacters == null && aitypekey.keyHint == null) 
        	return;
        
        // Corner hint size is a quarter of the key height; switchers use 1.35 times that, e.g. 60
        // gives 15, then 20.25.
        float f8 = (float)((double)f1 * 0.25D);
        boolean flag1;
        // Reads codes[0], so a non-null codes array must hold at least one entry.
        if(aitypekey.codes != null && aitypekey.codes[0] == -104)
            flag1 = true;
        else
            flag1 = false;
        // With hints off, only switchers go on to pick a hint character.
        if(!flag && !aitypekey.isSwitcher)
        	s = null;
        else
        if(aitypekey.keyHint != null)
        {
            s = aitypekey.keyHint;
            if(aitypekey.isSwitcher)
            {
                f8 = (float)((double)f8 * 1.35D);
                // Switchers whose first code is -104 show no keyHint at all.
                if(flag1)
                    return;
            }
        } else
        if(aitypekey.popupCharacters != null && aitypekey.popupCharacters.length() > 1)
        {
            // With several popup characters a trailing digit wins over the first character, e.g.
            // "ab2" shows "2" and "abc" shows "a".
            char c1 = aitypekey.popupCharacters.charAt(-1 + aitypekey.popupCharacters.length());
            if(Character.isDigit(c1))
                s = String.valueOf(c1);
            else
                s = String.valueOf(aitypekey.popupCharacters.charAt(0));
        } else
        if(aitypekey.popupCharacters != null && aitypekey.popupCharacters.length() == 1)
            s = String.valueOf(aitypekey.popupCharacters.charAt(0));
        else
            s = null;
        if(TextUtils.isEmpty(s))
           return;
        paint.setTextSize(f8);
        float f9 = f + (float)aitypekey.x - labelInsets.right;

        Float float1 = (Float)fontHeightCache.get(f8);
        float f12;
        if(float1 == null)
        {
            textBounds.setEmpty();
            paint.getTextBounds("H", 0, 1, textBounds);
            f12 = textBounds.height();
            fontHeightCache.put(f8, f12);
        } else
        {
            f12 = float1.floatValue();
        }
        float f13 = labelInsets.top + f8 + aitypekey.heightFactor * offsetY;
        float f18 = aitypekey.y + f13;
        float f14 = 0.5F * f;
        float f15 = labelInsets.right;
        float f16 = f14 - f15;
        int j1 = measureChars[0];
        int k1 = (int)paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        // Width cache key combines the measured character, text size and typeface style
        int i2 = (j1 << 15) + k1;
        // For example, '8' is 56, so size 20 gives 1835028; bold adds 4096 and monospace adds
        // 8192. Any other typeface shares the default entry. Sizes of 4096 or more would overlap
        // the style offsets.
        if(typeface != Typeface.DEFAULT)
        	if(typeface == Typeface.DEFAULT_BOLD)
        		i2 += 4096;
        	else
        		if(typeface == Typeface.MONOSPACE)
        			i2 += 8192;
        float f17;
        if(widthCache.indexOfKey(i2) >= 0)
        {
            f17 = ((Float)widthCache.get(i2)).floatValue();
        } else
        {
            paint.getTextBounds(measureChars, 0, 1, textBounds);
            f17 = textBounds.width();
            widthCache.put(i2, f17);
        }
        
        // Pulls the hint left so the probe width ends at the key's right edge less the inset.
        if(f9 + f17 > (aitypekey.x + f) - labelInsets.right)
            f9 = (aitypekey.x + f)  - labelInsets.right - f17;
        // ".com" is placed one probe width plus 10% of the key width in from that edge.
        KeyPainter.drawGlowText(canvas, paint, s, s.equals(".com") ? (aitypekey.x + f) - labelInsets.right - f17 - 0.1F * f : f9, f18, 0.0F, 0, f16);
    }

    /**
     * Zero theme values mean unset: fill falls back to opaque black, stroke to -1 (opaque white)
     * and stroke width to 1. Text is fitted to 90% of the key width.
     */
    private static void drawThemedText(Canvas canvas, Paint paint, String s, float f, float f1, float f2, KeyboardTheme2 keyboardtheme2)
    {
        int i;
        int j;
        int k;
        if(keyboardtheme2.getHintLabelColor() == 0)
            i = 0xff000000;
        else
            i = keyboardtheme2.getHintLabelColor();

        if(keyboardtheme2.getHintLabelStrokeColor() == 0)
            j = -1;
        else
            j = keyboardtheme2.getHintLabelStrokeColor();

        if(keyboardtheme2.getHintLabelStrokeWidth() == 0)
            k = 1;
        else
            k = keyboardtheme2.getHintLabelStrokeWidth();
        KeyPainter.drawTextFitWidth(canvas, paint, s, f, f1, i, j, k, f2 * 0.9F);
    }

    public final void setScale(RectF rectf, RectF rectf1, double d)
    {
        // Only scale changes here; insetRight and insetTop keep the values from the last setInsets
        // call.
        scale = d;
        scaleCache.clear();
        labelInsets.set(rectf);
        iconInsets.set(rectf1);
        updateRects();
    }

    public final void setInsets(RectF rectf, RectF rectf1, int i, int j)
    {
        insetRight = i;
        insetTop = j;
        labelInsets.set(rectf);
        iconInsets.set(rectf1);
        updateRects();
    }

    public final void setBlurEnabled(boolean flag)
    {
    	// An unchanged state returns early, so the three paints are touched only on a real toggle.
    	if(flag == blurEnabled)
    		return;
        if(flag)
        {
        	popupPaint.setMaskFilter(blurFilter);
            boldPaint.setMaskFilter(blurFilter);
            labelPaint.setMaskFilter(blurFilter);
        } else
        {
        	popupPaint.setMaskFilter(null);
            boldPaint.setMaskFilter(null);
            labelPaint.setMaskFilter(null);
        }
        blurEnabled = flag;
    }

}
