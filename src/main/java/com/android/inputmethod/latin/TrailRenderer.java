package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;

import com.solrefen.android.inputmethod.keyboard.touch.GestureStroke;

/**
 * Renders trail from a continuous touch event.
 */
final class TrailRenderer
{
    //// Data for the whole path of one continuous touch:
    private final SampleRing xBuffer; // x-coordinates for points
    private final SampleRing yBuffer; // y-coordinates for points
    private final SampleRing timeBuffer; // time of appearance for points, relative to startTime
    private final SampleRing scratchBuffer;

    //// Temporary data used during each graphical update, declared here so they can be re-used:
    private final Rect tempRect; // Temporary rect for expanding the dirty region
    private final StrokePathBuilder pathBuilder; // Temporary shape for building the segments.

    private int firstVisible;
    private long startTime;
    private int drawnCount;
    private int lastKeyCode = -1;

    public TrailRenderer()
    {
        // Parallel rings: index i of x, y and time describes the same sample.
        xBuffer = new SampleRing(256);
        yBuffer = new SampleRing(256);
        timeBuffer = new SampleRing(256);
        scratchBuffer = new SampleRing(0);
        pathBuilder = new StrokePathBuilder();
        tempRect = new Rect();
    }

    // x values at or below -128 mark the first point of a new stroke
    private static boolean isMarked(int x)
    {
        // Encoded as -128 - x, which reverses for x >= 0: 40 is stored as -168 and decoded back to
        // 40.
        return x <= -128;
    }

    private static int decodeValue(int x)
    {
        return isMarked(x) ? -128 - x : x;
    }

    public final void appendEvent(GestureStroke motionEvent, long currentMillis)
    {
        // The same lock guards all three buffers and is shared with drawTrail.
        synchronized (timeBuffer)
        {
            int oldSize = timeBuffer.size();
            motionEvent.appendPoints(timeBuffer, xBuffer, yBuffer);
            if (timeBuffer.size() == oldSize)
            {
                // No new points were appended for this pointer, so we just skip it
                return;
            }

            final int[] time = timeBuffer.getArray();

            int newKeyCode = motionEvent.getKeyCode();
            // A continuing key resumes trail points from drawnCount; a new key starts them after
            // the samples already stored.
            int offset = lastKeyCode == newKeyCode ? drawnCount : oldSize;
            drawnCount = motionEvent.appendTrailPoints(offset, timeBuffer, xBuffer, yBuffer);
            if (newKeyCode != lastKeyCode)
            {
                // Older still-visible samples are shifted by the elapsed time before startTime is
                // moved for the new stroke.
                int delta = (int) (currentMillis - startTime);
                for (int i = firstVisible; i < oldSize; i++)
                {
                    time[i] -= delta;
                }
                int[] xBuf = xBuffer.getArray();
                // Marks the first point of the new stroke so drawTrail does not join it to the
                // previous stroke.
                xBuf[oldSize] = -128 - xBuf[oldSize];
                startTime = currentMillis - time[oldSize];
                lastKeyCode = newKeyCode;
            }
        }
    }

    private static float computeRadius(int age, TrailConfig settings)
    {
        final float radiusDelta = settings.startWidth - settings.endWidth;
        // Shrinks linearly from startWidth at age 0 to endWidth at totalMs. With 40, 10 and 400
        // ms, age 200 gives 25.
        return settings.startWidth - radiusDelta * age / settings.totalMs;
    }

    // Returns whether the sequence to be drawn is nonempty.
    public final boolean drawTrail(Canvas canvas, Paint paint, Rect dirtyRect, TrailConfig settings)
    {
        synchronized (timeBuffer)
        {
            dirtyRect.setEmpty();

            int size = timeBuffer.size();
            if (size == 0)
            {
                return false;
            }

            int[] time = timeBuffer.getArray();
            int[] displayX = xBuffer.getArray();
            int[] displayY = yBuffer.getArray();
            scratchBuffer.getArray();

            // Skip samples exceeding the maximum age
            final int currentTime = (int) (SystemClock.uptimeMillis() - startTime);
            int i = firstVisible;
            // Samples are taken in age order, so scanning stops at the first one young enough to
            // show.
            for (; i < size; i++)
            {
                int age = currentTime - time[i];
                if (age < settings.totalMs)
                {
                    break;
                }
            }
            firstVisible = i;

            // Draw the remaining part:
            if (i < size)
            {
                //draw path
                paint.setColor(settings.trailColor);
                paint.setStyle(Paint.Style.FILL);
                StrokePathBuilder path = pathBuilder;
                int x0 = decodeValue(displayX[i]);
                int y0 = displayY[i];
                float radius0 = computeRadius(currentTime - time[i], settings) / 2;
                for (int iNext = i + 1; iNext < size; iNext++)
                {
                    int age = currentTime - time[iNext];

                    int x1 = decodeValue(displayX[iNext]);
                    int y1 = displayY[iNext];

                    float radius1 = computeRadius(age, settings) / 2;
                    // Marked points start a new stroke: no segment is drawn to them, but they
                    // become the start of the next one.
                    if (!isMarked(displayX[iNext]))
                    {
                        final float width0 = radius0 * settings.widthScale;
                        final float width1 = radius1 * settings.widthScale;
                        Path zz = path.buildSegment(x0, y0, width0, x1, y1, width1);
                        if (zz != null)
                        {
                            // Fill in this segment; it's not empty.

                            // Accrue the bounds of this segment in the "dirty" region.
                            path.getBounds(tempRect);
                            if (settings.hasShadow)
                            {
                                float shadowSize = settings.shadowScale * radius1;
                                paint.setShadowLayer(shadowSize, 0, 0, settings.trailColor);
                                int expandSize = -(int) Math.ceil(shadowSize);
                                // A negative inset grows the rect so the shadow is inside the
                                // dirty region.
                                tempRect.inset(expandSize, expandSize);
                            }
                            dirtyRect.union(tempRect);
                            // Opaque during delayMs, then fading linearly. With delay 100 and fade
                            // 200, age 200 gives alpha 128.
                            paint.setAlpha(age < settings.delayMs ? 255 : 255 - (age - settings.delayMs) * 255 / settings.fadeMs);
                            canvas.drawPath(zz, paint);
                        }
                    }
                    x0 = x1;
                    y0 = y1;
                    radius0 = radius1;
                }
            }

            boolean retval = false;
            final int newSize = size - i; // How many should be held on to.
            // Compacts only when fewer samples are kept than discarded: size 100 and i 70 keeps 30
            // and shifts them.
            if (newSize < i)
            {
                // Only bother shrinking the buffer if it's beneficial to do so.
                firstVisible = 0;
                if (newSize > 0)
                {
                    System.arraycopy(time, i, time, 0, newSize);
                    System.arraycopy(displayX, i, displayX, 0, newSize);
                    System.arraycopy(displayY, i, displayY, 0, newSize);
                }
                timeBuffer.setLength(newSize);
                xBuffer.setLength(newSize);
                yBuffer.setLength(newSize);
                // Shifted with the samples and clamped at 0 so it stays a valid index.
                drawnCount = Math.max(drawnCount - i, 0);
            }
            if (newSize > 0)
            {
                // True while samples remain, so the caller keeps redrawing.
                retval = true;
            }
            return retval;
        }
    }

}
