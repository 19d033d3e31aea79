/*
 * Draws an animated fill over a view's area, optionally over the view's own background, with a
 * primary label, a secondary label and an icon. While animating, each draw posts a delayed message
 * to a DrawableRedrawHandler, which calls advanceAnimation and invalidates the drawable. Progress
 * steps from 0 to 1, so the fill grows from the bottom or a side edge while the primary text and
 * icon fade in and the secondary text shrinks and fades out. setBounds restarts the animation
 * through resetAnimation. finishAnimation switches to a static draw.
 */
package com.solrefen.android.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.solrefen.android.ConfigIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyIcons;
import com.android.inputmethod.latin.KeyPainter;

import java.lang.ref.WeakReference;

public final class FillTextDrawable
  extends Drawable
{
  private final Drawable background;
  /**
   * Alpha for the primary text and icon; it starts at 50 after a reset, then follows 255 *
   * progress until it reaches 255.
   */
  private int alpha = 50;
  private boolean animating = true;
  private final float animationDurationMs;
  private float animationProgress;
  /**
   * Progress added per advance; at the default of 10 the first advance reaches full progress, and
   * setAnimationSteps replaces it.
   */
  private float animationStep = 10.0F;
  /**
   * Package-private so DrawableRedrawHandler can stop advancing once progress hits 1 while still
   * invalidating.
   */
  boolean animationDone;
  private final Rect fillBounds = new Rect();
  private final int fillColor = Color.rgb(42, 99, 133);
  private final int fadeDuration = 50;
  private Drawable icon;
  private boolean iconCentered;
  /**
   * Copied from the view's background bounds; reported as the intrinsic size and used as the width
   * target when fitting multi-character text.
   */
  private final Rect intrinsicBounds = new Rect();
  /**
   * Set only by the drawable-wrapping constructor; then viewBounds come solely from setBounds, not
   * from the view's size.
   */
  private boolean fromView;
  private boolean hasBackground;
  private boolean hasPrimaryText;
  private boolean hasSecondaryText;
  private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
  private final Rect paddingBounds = new Rect();
  private final Handler redrawHandler = new DrawableRedrawHandler(this);
  private int secondaryTextColor = -1;
  private String primaryText;
  private String secondaryText;
  /**
   * Canvas shifts used in draw to make the fill slide in; each equals the not-yet-filled part of
   * the width or height.
   */
  private float slideOffsetX;
  private float slideOffsetY;
  private final float textBaselineRatio = 0.35F;
  private TextPaint textPaint;
  /**
   * Secondary-text alpha; reset to 255, then driven to 255 - alpha, so it fades out as the primary
   * text fades in.
   */
  private int textAlpha;
  private int textColor = -1;
  private float textSize;
  private float textBaseline;
  private boolean tintIcon = true;
  /**
   * Area the drawable paints in; set by setBounds and, unless fromView, refreshed from the view's
   * size on each advance.
   */
  private final Rect viewBounds = new Rect();
  private Drawable customBackground;
  private boolean visible = true;
  /**
   * Weak, so the drawable does not keep the view reachable; getView returns null once the view is
   * collected.
   */
  private final WeakReference viewRef;
  
  public FillTextDrawable(Context context, View view, GradientDrawable.Orientation orientation)
  {
    this.visible = true;
    this.viewRef = new WeakReference(view);
    this.textPaint = new TextPaint();
    this.textPaint.setColor(this.textColor);
    this.textPaint.setDither(true);
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    if (orientation != null) {
      this.orientation = orientation;
    }
    // With a background, its current state drawable is reused and tinted as the fill, and its
    // bounds set the intrinsic size. Otherwise a fill-colored ColorDrawable is kept, but draw
    // paints the fill with drawRect.
    this.hasBackground = (view.getBackground() != null);
    if (this.hasBackground)
    {
      this.hasBackground = true;
      this.background = view.getBackground().getCurrent();
      view.getBackground().copyBounds(this.intrinsicBounds);
    }
    else
    {
      this.background = new ColorDrawable(this.fillColor);
    }
    this.customBackground = null;
    this.animationDurationMs = context.getResources().getInteger(ConfigIds.fillAnimationDuration);
    // Passing the duration as the step count gives duration / duration * 0.1 = 0.1 for any nonzero
    // duration, so ten advances reach full progress.
    setAnimationSteps((int)this.animationDurationMs);
  }
  
  public FillTextDrawable(View view, GradientDrawable.Orientation orientation, KeyboardTheme2 theme)
  {
    // Theme colors replace the white defaults, and the hint icon becomes customBackground, which
    // is drawn instead of the tinted background fill.
    this(theme.getAppContext(), view, orientation);
    if (theme != null)
    {
      this.textColor = theme.getKeyTextColor();
      this.secondaryTextColor = theme.getPopupTextColor();
      this.customBackground = KeyIcons.getHintIcon(theme);
    }
  }
  
  public FillTextDrawable(Drawable drawable, View view)
  {
    // textPaint stays null here, so draw skips all text, and the step keeps its default of 10, so
    // the first advance completes the animation.
    this.viewRef = new WeakReference(view);
    this.fromView = true;
    this.hasBackground = (drawable != null);
    if (this.hasBackground) {
      this.background = drawable;
    } else {
      this.background = new ColorDrawable(this.fillColor);
    }
    this.customBackground = null;
    this.animationDurationMs = view.getContext().getResources().getInteger(ConfigIds.fillAnimationDuration);
  }
  
  protected final void advanceAnimation()
  {
    // Progress is clamped to 1; with a step of 0.1, the tenth call sets it to 1 and marks the
    // animation done.
    this.animationProgress = Math.min(this.animationProgress + this.animationStep, 1.0F);
    if (this.animationProgress >= 1.0F) {
      this.animationDone = true;
    }
    if ((!this.fromView) && (this.viewRef != null))
    {
      View view = (View)this.viewRef.get();
      if (view != null) {
        this.viewBounds.set(0, 0, view.getWidth(), view.getHeight());
      }
    }
    // For BOTTOM_TOP the fill is a strip h * progress tall anchored at the top and later moved
    // down by slideOffsetY. For horizontal orientations the width grows instead. Other
    // orientations leave fillBounds unchanged.
    if (this.orientation == GradientDrawable.Orientation.BOTTOM_TOP) {
      this.fillBounds.set(0, 0, this.viewBounds.right, (int)(this.viewBounds.height() * this.animationProgress));
    } else if ((this.orientation == GradientDrawable.Orientation.LEFT_RIGHT) || (this.orientation == GradientDrawable.Orientation.RIGHT_LEFT)) {
      this.fillBounds.set(0, 0, (int)(this.viewBounds.width() * this.animationProgress), this.viewBounds.bottom);
    }
    // A real background stays full-size; only the fallback ColorDrawable is clipped to the fill.
    if (this.hasBackground) {
      this.background.setBounds(this.viewBounds);
    } else {
      this.background.setBounds(this.fillBounds);
    }
    // Example: progress 0.3 gives alpha 76 and text alpha 179. Once alpha reaches 255 at progress
    // 1, both stop changing, with text alpha left at 0.
    if (this.alpha < 255) {
      this.alpha = ((int)(255.0F * this.animationProgress));
    }
    if (this.textAlpha > 0) {
      this.textAlpha = (255 - this.alpha);
    }
    // For height 200 and progress 0.25 the offset is 150, so the 50-pixel strip drawn at the top
    // lands in rows 150 to 200.
    this.slideOffsetY = (this.viewBounds.height() - this.viewBounds.height() * this.animationProgress);
    this.slideOffsetX = (this.viewBounds.width() - this.viewBounds.width() * this.animationProgress);
    this.textBaseline = (this.viewBounds.height() / 2.0F);
  }
  
  private void computeTextSize()
  {
    // Only multi-character primary text is refitted, using KeyPainter.fitTextSize on 90% of the
    // intrinsic width. A single character keeps the earlier size.
    if ((this.hasPrimaryText) && (this.primaryText.length() > 1)) {
      this.textSize = KeyPainter.fitTextSize(this.textPaint, this.primaryText, this.intrinsicBounds.width() * 0.9F, false);
    }
  }
  
  final View getView()
  {
    if (this.viewRef == null) {
      return null;
    }
    return (View)this.viewRef.get();
  }
  
  private void resetAnimation()
  {
    this.redrawHandler.removeMessages(1);
    this.animationProgress = 0.0F;
    this.alpha = 50;
    this.textAlpha = 255;
    this.fillBounds.setEmpty();
    this.animationDone = false;
  }
  
  @Override
  public final void draw(Canvas canvas)
  {
    if ((canvas == null) || (!this.visible)) {
      return;
    }
    // Clears the SRC_IN tint left from the previous frame, so the background first draws in its
    // own colors.
    if (this.hasBackground) {
      this.background.setColorFilter(null);
    }
    if (this.animating)
    {
      if (this.hasBackground) {
        this.background.draw(canvas);
      }
      // move the fill so it slides in from the edge given by the orientation
      if (this.orientation == GradientDrawable.Orientation.BOTTOM_TOP) {
        canvas.translate(0.0F, this.slideOffsetY);
      } else if (this.orientation == GradientDrawable.Orientation.RIGHT_LEFT) {
        canvas.translate(this.slideOffsetX, 0.0F);
      }
      // The background is drawn a second time, clipped to fillBounds and tinted with the fill
      // color, unless a custom background takes its place.
      if (this.hasBackground)
      {
        if (this.customBackground != null)
        {
          this.customBackground.setBounds(this.fillBounds);
          this.customBackground.draw(canvas);
        }
        else
        {
          this.background.setColorFilter(this.fillColor, PorterDuff.Mode.SRC_IN);
          this.background.setBounds(this.fillBounds);
          this.background.draw(canvas);
        }
      }
      else
      {
        // Without a background the text paint is borrowed for the rectangle; the text steps below
        // set color and alpha again before drawing.
        Paint fillPaint = (this.textPaint != null) ? this.textPaint : new Paint();
        fillPaint.setColor(this.fillColor);
        fillPaint.setAlpha(255);
        canvas.drawRect(this.fillBounds, fillPaint);
      }
      // Undoing the shift keeps the text and icon placed in the unshifted bounds.
      if (this.orientation == GradientDrawable.Orientation.BOTTOM_TOP) {
        canvas.translate(0.0F, -this.slideOffsetY);
      } else if (this.orientation == GradientDrawable.Orientation.RIGHT_LEFT) {
        canvas.translate(-this.slideOffsetX, 0.0F);
      }
      if (this.textPaint != null)
      {
        // secondary text shrinks and fades out while the primary text fades in
        if (this.hasSecondaryText)
        {
          // Size runs from 2x at progress 0 down to 1x at progress 1. The baseline sits 0.35 of
          // the size below the center, so the glyphs appear roughly centered.
          this.textPaint.setTextSize(this.textSize * (2.0F - this.animationProgress));
          this.textPaint.setFakeBoldText(this.secondaryText.length() == 1);
          float baseline = this.textBaseline + this.textPaint.getTextSize() * 0.35F;
          this.textPaint.setColor(this.secondaryTextColor);
          this.textPaint.setAlpha(this.textAlpha);
          canvas.drawText(this.secondaryText, this.viewBounds.width() / 2.0F, baseline, this.textPaint);
          this.textPaint.setTextSize(this.textSize);
        }
        if (this.hasPrimaryText)
        {
          // Primary text draws at a fixed 1.55x the base size, and single characters are bolded.
          // The base size is restored after each label.
          this.textPaint.setTextSize(this.textSize * 1.55F);
          this.textPaint.setFakeBoldText(this.primaryText.length() == 1);
          float baseline = this.textBaseline + this.textPaint.getTextSize() * 0.35F;
          this.textPaint.setColor(this.textColor);
          this.textPaint.setAlpha(this.alpha);
          canvas.drawText(this.primaryText, this.viewBounds.width() / 2.0F, baseline, this.textPaint);
          this.textPaint.setTextSize(this.textSize);
        }
      }
      // The icon fades with the primary alpha and is tinted to the text color. Tint and alpha are
      // reset afterwards so they do not carry into later draws.
      if (this.icon != null)
      {
        this.icon.setBounds(this.viewBounds);
        this.icon.setAlpha(this.alpha);
        if (this.tintIcon) {
          this.icon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        this.icon.draw(canvas);
        if (this.tintIcon) {
          this.icon.setColorFilter(null);
        }
        this.icon.setAlpha(255);
      }
      // Schedules the next frame, with a delay in ms of a tenth of the height, or of the width for
      // horizontal orientations; a 200-pixel-high fill gives 20 ms. The handler invalidates, which
      // calls draw again, so posting continues while animating and the view is shown.
      if ((this.orientation != GradientDrawable.Orientation.RIGHT_LEFT) && (this.orientation != GradientDrawable.Orientation.LEFT_RIGHT)) {
        this.redrawHandler.sendEmptyMessageDelayed(1, (long)(this.viewBounds.height() / 10.0F));
      } else {
        this.redrawHandler.sendEmptyMessageDelayed(1, (long)(this.viewBounds.width() / 10.0F));
      }
    }
    else
    {
      // Static state after finishAnimation: the full background, then the secondary text at 2x or,
      // only if there is none, the icon.
      if (this.hasBackground) {
        this.background.setBounds(this.viewBounds);
        this.background.draw(canvas);
      }
      if ((this.textPaint != null) && (!TextUtils.isEmpty(this.secondaryText)))
      {
        this.textPaint.setTextSize(this.textSize * 2.0F);
        this.textPaint.setFakeBoldText(this.secondaryText.length() == 1);
        float baseline = this.viewBounds.height() / 2.0F + this.textPaint.getTextSize() * 0.35F;
        this.textPaint.setColor(this.secondaryTextColor);
        this.textPaint.setAlpha(this.textAlpha);
        canvas.drawText(this.secondaryText, this.viewBounds.width() / 2.0F, baseline, this.textPaint);
        this.textPaint.setTextSize(this.textSize);
      }
      else if (this.icon != null)
      {
        // Centered mode puts the icon's top edge at the vertical middle, spanning the full width
        // at the icon's intrinsic height.
        if (this.iconCentered)
        {
          int halfHeight = this.viewBounds.height() / 2;
          canvas.translate(0.0F, halfHeight);
          this.icon.setBounds(0, 0, this.viewBounds.right, this.icon.getIntrinsicHeight());
          this.icon.draw(canvas);
          canvas.translate(0.0F, -halfHeight);
        }
        else
        {
          this.icon.setBounds(this.viewBounds);
          this.icon.draw(canvas);
        }
      }
    }
  }
  
  @Override
  public final int getAlpha()
  {
    return 0;
  }
  
  @Override
  public final int getIntrinsicHeight()
  {
    return this.intrinsicBounds.height();
  }
  
  @Override
  public final int getIntrinsicWidth()
  {
    return this.intrinsicBounds.width();
  }
  
  // PixelFormat.TRANSLUCENT
  @Override
  public final int getOpacity()
  {
    return -3;
  }
  
  @Override
  public final void setAlpha(int alpha) {}
  
  /**
   * The step is duration / steps * 0.1. Duration 300 with 30 steps gives 1, finishing on the first
   * advance, while steps equal to the duration give 0.1.
   */
  public final void setAnimationSteps(int steps)
  {
    this.animationStep = (this.animationDurationMs / steps * 1.0F * 0.1F);
  }
  
  /**
   * Any new bounds restart the animation from zero and cancel the pending redraw.
   */
  @Override
  public final void setBounds(int left, int top, int right, int bottom)
  {
    super.setBounds(left, top, right, bottom);
    this.viewBounds.set(left, top, right, bottom);
    if (this.hasBackground) {
      this.background.setBounds(this.viewBounds);
    }
    resetAnimation();
  }
  
  @Override
  public final void setBounds(Rect bounds)
  {
    setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }
  
  /**
   * Only the background receives the filter, and draw clears it again at the start of each frame
   * when a background exists.
   */
  @Override
  public final void setColorFilter(ColorFilter colorFilter)
  {
    this.background.setColorFilter(colorFilter);
  }
  
  /**
   * Tinting is enabled only when a drawable is given and tint is requested.
   */
  public final void setIcon(Drawable drawable, boolean tint, boolean centered)
  {
    this.tintIcon = ((drawable != null) && (tint));
    this.icon = drawable;
    this.iconCentered = centered;
  }
  
  /**
   * Empty text is stored as null. The size is refitted because the text's length decides whether
   * fitting applies.
   */
  public final void setPrimaryText(CharSequence text)
  {
    this.primaryText = (TextUtils.isEmpty(text) ? null : text.toString());
    this.hasPrimaryText = (!TextUtils.isEmpty(this.primaryText));
    computeTextSize();
  }
  
  public final void setSecondaryText(CharSequence text)
  {
    this.secondaryText = (TextUtils.isEmpty(text) ? null : text.toString());
    this.hasSecondaryText = (!TextUtils.isEmpty(this.secondaryText));
  }
  
  /**
   * The reset cancels pending redraws and sets text alpha back to 255, so the static secondary
   * text draws opaque. Clearing animating stops draw from posting more redraws.
   */
  public final void finishAnimation()
  {
    resetAnimation();
    this.animationDone = true;
    this.animating = false;
  }
  
  /**
   * Turning it back on does not reset progress; draw resumes posting redraws from the current
   * state.
   */
  public final void setSlideEnabled(boolean enabled)
  {
    this.animating = enabled;
  }
  
  /**
   * The size is read back from the paint, then may be replaced by the fitted size for
   * multi-character primary text.
   */
  public final void setTextSize(float size)
  {
    this.textPaint.setTextSize(size);
    this.textSize = this.textPaint.getTextSize();
    computeTextSize();
  }
  
  public final void setTypeface(Typeface typeface)
  {
    this.textPaint.setTypeface(typeface);
  }
  
  /**
   * When false, draw returns early and posts no redraw, which halts the animation loop.
   */
  public final void setVisibleFlag(boolean visible)
  {
    this.visible = visible;
  }
}
