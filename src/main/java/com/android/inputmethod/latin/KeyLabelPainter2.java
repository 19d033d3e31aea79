/*
 * Draws the small hint on a key, choosing inside drawKey among a hint icon, one or two lines of
 * hint text, or a single character taken from keyHint or popupCharacters, in that order, after the
 * theme's visibility rules. setScale and setInsets both reload the label and icon insets and
 * rescale them through updateRects, so drawKey uses whatever scale and insets were set last.
 * Measured text heights and character widths are cached across calls. setBlurEnabled switches one
 * shared blur filter on all three paints.
 */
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

public class KeyLabelPainter2
{
    private static final String TAG = KeyLabelPainter2.class.getSimpleName();
    private static final int BOLD_COLOR = Color.parseColor("#FFFCAE00");
    private static final int LABEL_COLOR = Color.parseColor("#EF6500");

    /**
     * The bounds width of this character is used to right-align the single-character hint.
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
    /**
     * Holds the height of "H" per hint text size, filled lazily in drawKey.
     */
    private final HashMap fontHeightCache = new HashMap();
    private final Paint popupPaint = new TextPaint();
    private final Paint boldPaint;
    private final Paint labelPaint;
    private final SparseArray scaleCache = new SparseArray();
    /**
     * Holds the width of the measured character per integer key built from that character, the
     * text size and the typeface; see drawKey.
     */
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
        
        android.util.DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        
        // The blur radius is 2 dp in pixels, for example 6 px at density 3.
        blurFilter = new BlurMaskFilter(2.0F * displayMetrics.density, android.graphics.BlurMaskFilter.Blur.NORMAL);
    }
    
    private void updateRects()
    {
    	scaleRect(labelInsets);
        scaleRect(iconInsets);
    }
    
    private void scaleRect(RectF rect)
    {
    	// Left and right are multiplied by scale, then right is pulled in by insetRight and top
    	// pushed down by insetTop. For example, left 10, right 20, top 2 with scale 1.5,
    	// insetRight 4 and insetTop 3 give 15, 26 and 5. scale starts at 0, so until setScale
    	// runs, left becomes 0 and right becomes -insetRight.
    	rect.left = (float)((double)rect.left * scale);
        rect.right = (float)((double)rect.right * scale) - (float)insetRight;
        rect.top += insetTop;
    }

    /**
     * verticalOffset and horizontalOffset are kept as offsetY and offsetX.
     */
    public final void drawKey(Canvas canvas, AItypeKey key, float keyWidth, float keyHeight, int verticalOffset, int horizontalOffset, KeyboardTheme2 theme)
    {
        popupPaint.setTypeface(theme.getHintTypeface());
        VisibilityMode visibility = theme.getHintVisibility();
        boolean showHints = theme.shouldShowHints();
        offsetY = verticalOffset;
        offsetX = horizontalOffset;
        // ALWAYS_SHOW forces hints on; AUTOMATIC draws nothing unless the key is a switcher or its
        // showHint is set.
        if(visibility == VisibilityMode.ALWAYS_SHOW)
            showHints = true;
        else
        if(visibility == VisibilityMode.AUTOMATIC && !key.isSwitcher && !key.showHint)
            return;
        // Switcher hints are drawn only on tablets, and ALWAYS_HIDE still draws keys that carry
        // hintText.
        if(!GraphicKeyboardUtils.isTablet() && key.isSwitcher || visibility == VisibilityMode.ALWAYS_HIDE && TextUtils.isEmpty(key.hintText))
            return;
        Paint paint;
        String hint;
        // The hint color is picked with switcher first, then modifier, then the theme's normal
        // hint color; both the icon tint and the character hint use it.
        if(key.isSwitcher)
            popupPaint.setColor(theme.getSwitcherHintColor());
        else
        if(key.modifier)
            popupPaint.setColor(theme.getModifierHintColor());
        else
            popupPaint.setColor(theme.getHintTextColor());
        if(showHints && key.hintIcon != null)
        {
            paint = popupPaint;
            Drawable drawable = key.hintIcon;
            // The icon is sized to the key minus the icon insets, placed at the key origin plus
            // the view offsets, and moved 2% of the key width left and 2% of the key height down.
            int iconWidth = (int)(keyWidth - iconInsets.right);
            int iconHeight = (int)(keyHeight - iconInsets.top);
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            float iconLeft = key.x - (int)(0.02D * (double)keyWidth);
            float iconX = iconLeft + (float)offsetX;
            float iconY = (float)((double)(key.y + iconInsets.top + (float)offsetY) + 0.02D * (double)keyHeight);
            // Modifier keys with the hint on the left move right by iconInsets.left, or by 2.5
            // times iconInsets.right when left is not positive; for example, right 4 gives a 10 px
            // shift.
            if(key.modifier && key.isHintOnTheLeftSide)
            {
                double shift;
                if(iconInsets.left > 0.0F)
                    shift = iconInsets.left;
                else
                    shift = (double)iconInsets.right * 2.5D;
                iconX = (float)(shift + (double)iconX);
            }
            // SRC_IN paints the icon's opaque pixels in the hint color; an icon on a key with
            // functionCode -100 keeps its own colors.
            if(theme.shouldTintHintIcon(key) && key.functionCode != -100)
                drawable.setColorFilter(paint.getColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            // Translating back afterwards leaves the canvas as the caller passed it.
            canvas.translate(iconX, iconY);
            drawable.draw(canvas);
            canvas.translate(-iconX, -iconY);
            return;
        }
        if(key.hintText != null)
        {
            int spaceIndex = key.hintText.indexOf(" ");
            // The text size is the smaller of 20% of the width and 30% of the height, for example
            // 20 for a 100 x 80 key. The baseline sits at 70% of the height for sticky keys and at
            // 85% otherwise.
            labelPaint.setTextSize(Math.min(0.2F * keyWidth, 0.3F * keyHeight));
            float centerX = 0.5F * keyWidth + (float)key.x;
            float baseline = keyHeight * (key.sticky ? 0.7F : 0.85F) + (float)key.y;
            // Text longer than five characters with a space after the first character is split at
            // the first space. For example, "Ctrl Alt" draws "Ctrl" one word-height plus 5 px
            // above "Alt".
            if(key.hintText.length() > 5 && spaceIndex > 0)
            {
                Rect firstWordBounds = new Rect();
                labelPaint.getTextBounds(key.hintText, 0, spaceIndex, firstWordBounds);
                drawThemedText(canvas, labelPaint, key.hintText.substring(0, spaceIndex), centerX, (baseline - (float)firstWordBounds.height()) - 5F, keyWidth, theme);
                drawThemedText(canvas, labelPaint, key.hintText.substring(spaceIndex + 1), centerX, baseline, keyWidth, theme);
                return;
            } else
            {
                drawThemedText(canvas, labelPaint, key.hintText, centerX, baseline, keyWidth, theme);
                return;
            }
        }
        paint = popupPaint;
        // With no popup characters and no keyHint there is nothing left to draw.
        if(key.popupCharacters == null && key.keyHint == null) 
        	return;
        
        // The character hint size is a quarter of the key height, for example 20 for an 80 px key,
        // and 27 for a switcher key that has a keyHint.
        float hintSize = (float)((double)keyHeight * 0.25D);
        boolean hidesKeyHint;
        // A first code of -104 makes a switcher key with a keyHint draw nothing.
        if(key.codes != null && key.codes[0] == -104)
            hidesKeyHint = true;
        else
            hidesKeyHint = false;
        // The hint is null when hints are off on a non-switcher key. Otherwise it is keyHint, or
        // for several popup characters the last one if it is a digit and else the first, so "qwe1"
        // gives "1" and "abc" gives "a", or else the single popup character.
        if(!showHints && !key.isSwitcher)
        	hint = null;
        else
        if(key.keyHint != null)
        {
            hint = key.keyHint;
            if(key.isSwitcher)
            {
                hintSize = (float)((double)hintSize * 1.35D);
                if(hidesKeyHint)
                    return;
            }
        } else
        if(key.popupCharacters != null && key.popupCharacters.length() > 1)
        {
            char lastChar = key.popupCharacters.charAt(-1 + key.popupCharacters.length());
            if(Character.isDigit(lastChar))
                hint = String.valueOf(lastChar);
            else
                hint = String.valueOf(key.popupCharacters.charAt(0));
        } else
        if(key.popupCharacters != null && key.popupCharacters.length() == 1)
            hint = String.valueOf(key.popupCharacters.charAt(0));
        else
            hint = null;
        if(TextUtils.isEmpty(hint))
           return;
        paint.setTextSize(hintSize);
        float hintX = keyWidth + (float)key.x - labelInsets.right;

        Float cachedHeight = (Float)fontHeightCache.get(hintSize);
        float capHeight;
        // The height of "H" is measured only the first time a hint size is seen and taken from the
        // cache after that.
        if(cachedHeight == null)
        {
            textBounds.setEmpty();
            paint.getTextBounds("H", 0, 1, textBounds);
            capHeight = textBounds.height();
            fontHeightCache.put(hintSize, capHeight);
        } else
        {
            capHeight = cachedHeight.floatValue();
        }
        // The hint baseline is the label inset top plus the hint size below the key top, plus
        // heightFactor times the vertical offset.
        float topOffset = labelInsets.top + hintSize + key.heightFactor * offsetY;
        float hintY = key.y + topOffset;
        float halfWidth = 0.5F * keyWidth;
        float rightInset = labelInsets.right;
        float maxWidth = halfWidth - rightInset;
        int probeChar = measureChars[0];
        int textSize = (int)paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        // Width cache key combines the measured character, text size and typeface style
        int widthCacheKey = (probeChar << 15) + textSize;
        // For example, the probe '8' (56) at size 30 gives 56 << 15 + 30 = 1835038, plus 4096 for
        // bold or 8192 for monospace; any other typeface shares the default's key.
        if(typeface != Typeface.DEFAULT)
        	if(typeface == Typeface.DEFAULT_BOLD)
        		widthCacheKey += 4096;
        	else
        		if(typeface == Typeface.MONOSPACE)
        			widthCacheKey += 8192;
        float probeWidth;
        if(widthCache.indexOfKey(widthCacheKey) >= 0)
        {
            probeWidth = ((Float)widthCache.get(widthCacheKey)).floatValue();
        } else
        {
            paint.getTextBounds(measureChars, 0, 1, textBounds);
            probeWidth = textBounds.width();
            widthCache.put(widthCacheKey, probeWidth);
        }
        
        // hintX already equals the key's right edge minus the right inset, so any positive width
        // moves the hint left by that width, right-aligning it against the inset.
        if(hintX + probeWidth > (key.x + keyWidth) - labelInsets.right)
            hintX = (key.x + keyWidth)  - labelInsets.right - probeWidth;
        // ".com" shifts a further 10% of the key width left; maxWidth is half the key width minus
        // the right inset.
        KeyPainter.drawGlowText(canvas, paint, hint, hint.equals(".com") ? (key.x + keyWidth) - labelInsets.right - probeWidth - 0.1F * keyWidth : hintX, hintY, 0.0F, 0, maxWidth);
    }

    /**
     * Zero theme values mean unset: fill falls back to opaque black, stroke to opaque white
     * and stroke width to 1. Text is fitted to 90% of the key width.
     */
    private static void drawThemedText(Canvas canvas, Paint paint, String text, float x, float y, float keyWidth, KeyboardTheme2 theme)
    {
        int fillColor;
        int strokeColor;
        int strokeWidth;
        if(theme.getHintLabelColor() == 0)
            fillColor = Color.BLACK;
        else
            fillColor = theme.getHintLabelColor();

        if(theme.getHintLabelStrokeColor() == 0)
            strokeColor = Color.WHITE;
        else
            strokeColor = theme.getHintLabelStrokeColor();

        if(theme.getHintLabelStrokeWidth() == 0)
            strokeWidth = 1;
        else
            strokeWidth = theme.getHintLabelStrokeWidth();
        KeyPainter.drawTextFitWidth(canvas, paint, text, x, y, fillColor, strokeColor, strokeWidth, keyWidth * 0.9F);
    }

    public final void setScale(RectF labelPadding, RectF hintPadding, double newScale)
    {
        // Both rects are reloaded from the padding before scaling, so repeated calls start from
        // the given values instead of compounding the scale.
        scale = newScale;
        scaleCache.clear();
        labelInsets.set(labelPadding);
        iconInsets.set(hintPadding);
        updateRects();
    }

    public final void setInsets(RectF labelPadding, RectF hintPadding, int rightInset, int topInset)
    {
        // The new insets apply on top of the current scale; see scaleRect.
        insetRight = rightInset;
        insetTop = topInset;
        labelInsets.set(labelPadding);
        iconInsets.set(hintPadding);
        updateRects();
    }

    public final void setBlurEnabled(boolean enabled)
    {
    	// Returns early when the state is unchanged, so the filters are swapped only on a change.
    	if(enabled == blurEnabled)
    		return;
        if(enabled)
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
        blurEnabled = enabled;
    }

}
