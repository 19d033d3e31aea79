/*
 * Draws per-pointer trails over a view through an offscreen bitmap. showPreview finds or creates a
 * TrailRenderer for the tracker's pointerId, appends its latest gesture event and invalidates the
 * view. onDraw then recreates the buffer at the stored size if needed, erases the last frame's
 * dirty area, lets every trail and the source settings draw, and copies only the new dirty area to
 * the screen. While any trail asks for more frames, onDraw schedules another redraw through
 * InvalidateHandler. Both paths reach the previews map under its own lock.
 */
package com.android.inputmethod.latin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import com.solrefen.android.inputmethod.keyboard.preview.DrawingPreview;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.touch.KeyHighlight;

public final class KeyPreviewRenderer extends DrawingPreview
{
    private static final String TAG = KeyPreviewRenderer.class.getSimpleName();
    private int width;
    private int height;
    private final InvalidateHandler invalidator;
    private final Paint paint;
    private final TrailConfig trail;
    private final SparseArray previews = new SparseArray();
    private Bitmap buffer;
    private final Canvas bufferCanvas = new Canvas();
    private final Rect srcRect = new Rect();
    private final Rect dirtyRect = new Rect();
    private final Rect tempRect = new Rect();

    public KeyPreviewRenderer(View view, KeyboardTheme2 keyboardtheme2)
    {
        super(view);
        view.getContext();
        KeyHighlight keyhighlight = new KeyHighlight(keyboardtheme2);
        trail = new TrailConfig(keyhighlight, keyboardtheme2);
        // The handler keeps this renderer and the same TrailConfig, and takes its redraw delay
        // from trail.segmentCount.
        invalidator = new InvalidateHandler(this, trail);
        paint = new Paint();
        paint.setAntiAlias(true);
        // SRC mode makes each drawing replace buffer pixels, so filling with color 0 in
        // drawPreviews erases to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public final void setViewSize(int i, int j)
    {
        // The old buffer is dropped; onDraw allocates one at the new size on its next run.
        recycleBuffer();
        width = i;
        height = j;
    }

    @Override
    public final void onDetach()
    {
        recycleBuffer();
    }

    private void recycleBuffer()
    {
        // The null check lets setViewSize, onDetach, release and onDraw all call this in any
        // order.
        if(buffer != null)
        {
            buffer.recycle();
            buffer = null;
        }
    }

    private boolean drawPreviews(Canvas canvas, Paint paint1, Rect rect)
    {
        // The area dirtied last frame is erased first, then the rect is reset so it collects only
        // this frame's area.
        if(!rect.isEmpty())
        {
            paint1.setColor(0);
            paint1.setStyle(android.graphics.Paint.Style.FILL);
            canvas.drawRect(rect, paint1);
        }
        rect.setEmpty();
        synchronized(previews)
        {
            int i = previews.size();
            boolean flag = false;
            for(int j = 0; j < i; j++)
            {
                // Each trail reports its bounds through tempRect and whether it needs another
                // frame; any true result makes the whole call return true.
                flag |= ((TrailRenderer)previews.valueAt(j)).drawTrail(canvas, paint1, tempRect, trail);
                rect.union(tempRect);
            }
            if(trail.sourceSettings.isEnabled())
            {
                // While sliding, the source settings are drawn and their dirty rect is added;
                // otherwise drawAndInvalidate receives the rect.
                if(PointerTracker.isSliding())
                {
                    trail.sourceSettings.draw(canvas);
                    rect.union(trail.sourceSettings.getDirtyRect());
                } else
                {
                    trail.sourceSettings.drawAndInvalidate(canvas, rect);
                }
            }
            return flag;
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        if(!isEnabled())
            return;
        // A missing buffer, or one whose size no longer matches, is replaced before drawing.
        if(buffer == null || buffer.getWidth() != width || buffer.getHeight() != height)
        {
            recycleBuffer();
            buffer = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            bufferCanvas.setBitmap(buffer);
        }
        // When more frames are requested, a delayed invalidate is scheduled rather than an
        // immediate one.
        if(drawPreviews(bufferCanvas, paint, dirtyRect))
            invalidator.scheduleInvalidate();
        if(!dirtyRect.isEmpty())
        {
            // Source and destination are the same rect, so only the changed region is copied, at
            // the same position.
            srcRect.set(dirtyRect);
            canvas.drawBitmap(buffer, srcRect, dirtyRect, null);
        }
    }

    public final void showPreview(PointerTracker pointertracker)
    {
        if(!isEnabled())
            return;
        TrailRenderer trailrenderer;
        synchronized(previews)
        {
            // One TrailRenderer per pointer id is created the first time that id is seen and
            // reused for the pointer's later events.
            trailrenderer = (TrailRenderer)previews.get(pointertracker.pointerId);
            if(trailrenderer == null)
            {
                trailrenderer = new TrailRenderer();
                previews.put(pointertracker.pointerId, trailrenderer);
            }
        }
        trailrenderer.appendEvent(pointertracker.getGestureDetector(), pointertracker.getLastEventTime());
        if(trail.sourceSettings.isEnabled())
            trail.sourceSettings.applyTo(pointertracker);
        getView().invalidate();
    }

    public final void release()
    {
        recycleBuffer();
    }
}
