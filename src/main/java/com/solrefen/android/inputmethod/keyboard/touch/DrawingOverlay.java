/*
 * A layout that serves as a shared drawing surface for its registered DrawingListeners. It keeps
 * an origin and, on each draw, shifts the canvas to it before every listener draws. Listeners are
 * told when the origin moves and are released when the view leaves its window. Invalidation also
 * asks the parent to redraw a stored rectangle that spans the measured width.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.widget.RelativeLayout;

import com.solrefen.android.ApiLevel;
import com.android.inputmethod.latin.IntArrayUtils;

import java.util.ArrayList;

/**
 * A view with a drawing layer on which its listeners draw.
 */
public final class DrawingOverlay extends RelativeLayout {
  private static final String TAG = DrawingOverlay.class.getSimpleName();
  /**
   * Offset pair copied in by setOrigin and used to translate the canvas in onDraw.
   */
  private final int[] origin = new int[2];
  /**
   * Listeners are called in the order they were added; there is no removal.
   */
  private final ArrayList listeners = new ArrayList();
  /**
   * Set in onMeasure, then handed to the parent on each invalidate.
   */
  private final Rect dirtyRect = new Rect();

  public DrawingOverlay(final Context context) {
    super(context);

    // Layouts skip onDraw by default, so drawing must be turned on for listeners to render.
    setWillNotDraw(false);

    // A hardware layer with an SRC_OVER paint draws the listeners' output over whatever is below.
    final Paint paint = new Paint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_HARDWARE, paint);
  }

  public final void addListener(final DrawingListener listener) {
    listeners.add(listener);
  }

  /**
   * The array is copied for drawing, while listeners get the separate x and y values.
   */
  public final void setOrigin(final int[] origin, final int x, final int y) {
    IntArrayUtils.copyPair(this.origin, origin);
    final int size = listeners.size();
    for (int i = 0; i < size; i++) {
      DrawingListener l = (DrawingListener) listeners.get(i);
      l.onOriginChanged(x, y);
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    final int size = listeners.size();
    for (int i = 0; i < size; i++) {
      DrawingListener l = (DrawingListener) listeners.get(i);
      l.release();
    }
  }

  @Override
  public final void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    final int x = origin[0];
    final int y = origin[1];
    // Listeners draw in origin-relative coordinates; translating back afterwards restores the
    // canvas for any later drawing.
    canvas.translate(x, y);
    final int size = listeners.size();
    for (int i = 0; i < size; i++) {
      DrawingListener l = (DrawingListener) listeners.get(i);
      l.draw(canvas);
    }

    canvas.translate(-x, -y);
  }

  @Override
  public final void invalidate() {
    super.invalidate();
    // Outside old API levels, the parent is also told to invalidate dirtyRect.
    if (!ApiLevel.isOldApi() && getParent() != null) {
      getParent().invalidateChild(this, dirtyRect);
    }
  }

  @Override
  protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The rectangle starts at the top-left corner and spans the full measured width.
    dirtyRect.set(0, 0, getMeasuredWidth(), 2000);
  }
}
