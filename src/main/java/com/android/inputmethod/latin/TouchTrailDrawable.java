/*
 * Drawable for a touch marker: a circle centered on a pointer's start coordinates, with its radius
 * reaching the latest coordinates. updateFrom copies both points from a PointerTracker while it is
 * sticky-pressed. Each point setter recomputes the radius, the circle's square used by the arc,
 * and a 1.5 times larger square returned by getTouchBounds. draw uses one of three theme styles
 * read once at construction; when hidden, it paints transparent over the last bounds. Alpha and
 * color filter requests are ignored.
 */
package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;

public final class TouchTrailDrawable extends Drawable {
    /**
     * Latest pointer position; its distance from centerPoint sets the radius. Both points are
     * (-1,-1) after reset.
     */
    private Point markPoint;
    private Point centerPoint;
    private int radius;
    /**
     * Style, colors and stops are read from the theme only in the constructor, so later theme
     * changes do not reach an existing instance.
     */
    private TrailStyle style;

    private final Rect boundsRect;
    private final RectF arcBounds;
    private final Paint paint;

    private final int[] gradientColors;
    private float[] gradientStops;

    /**
     * Reused buffers that the PointerTracker coordinate getters fill.
     */
    private final int[] startPosition;
    private final int[] endPosition;
    private boolean visible = false;

    private final int flags = 0;

    public TouchTrailDrawable(final KeyboardTheme2 theme) {
        markPoint = new Point(-1, -1);
        centerPoint = new Point(-1, -1);
        arcBounds = new RectF();
        boundsRect = new Rect();
        this.startPosition = new int[2];
        this.endPosition = new int[2];
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        this.style = theme.getTrailStyle();
        this.gradientColors = theme.getGradientColors();
        this.gradientStops = theme.getGradientStops();

        reset();
    }

    public void reset() {
        centerPoint.set(-1, -1);
        markPoint.set(-1, -1);
        radius = 0;
        visible = false;
    }

    /**
     * When the pointer is not sticky-pressed, only visibility is cleared; the old points and
     * bounds remain for the transparent repaint in draw.
     */
    public void updateFrom(final PointerTracker pointer) {
        if (!pointer.isStickyPressed()) {
            visible = false;
        } else {
            pointer.getCoordinates(startPosition);
            pointer.getLastCoordinates(endPosition);
            visible = true;
            // Each setter recalculates, so after setCenter the radius briefly uses the previous
            // mark point until setMarkPoint runs.
            setCenter(startPosition[0], startPosition[1]);
            setMarkPoint(endPosition[0], endPosition[1]);
        }
    }

    /**
     * Coordinates are truncated to int. A call to either setter makes the drawable visible again,
     * even after reset.
     */
    public void setCenter(final float x, final float y) {
        centerPoint.set((int)x, (int)y);
        recalculate();
    }

    public void setMarkPoint(final float x, final float y) {
        markPoint.set((int)x, (int)y);
        recalculate();
    }

    /**
     * Example: center (100,100) and mark (130,140) give dx 30, dy 40 and radius 50, so arcBounds
     * is (50,50,150,150) and the touch bounds extend 75 out, to (25,25,175,175).
     */
    private void recalculate() {
        int dx = markPoint.x - centerPoint.x;
        int dy = markPoint.y - centerPoint.y;
        radius = (int)Math.sqrt(dx * dx + dy * dy);
        int expanded = (int)(radius * 1.5);
        boundsRect.set(centerPoint.x - expanded, centerPoint.y - expanded,
                centerPoint.x + expanded, centerPoint.y + expanded);
        arcBounds.set(centerPoint.x - radius, centerPoint.y - radius,
                centerPoint.x + radius, centerPoint.y + radius);
        visible = true;
    }

    public Rect getTouchBounds() {
        return boundsRect;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (canvas != null) {
            if (visible) {
                final Paint paint = this.paint;
                float sw;

                final int cx = centerPoint.x;
                final int cy = centerPoint.y;
                switch (style) {
                // FLAT and GRADIENT both fill the circle with the same radial gradient, clamped at
                // the radius.
                case FLAT:
                    paint.setShader(new RadialGradient(
                            cx, cy, radius,
                            gradientColors,
                            gradientStops,
                            Shader.TileMode.CLAMP));
                    canvas.drawCircle(cx, cy, radius, paint);
                    break;
                // This style indexes gradientColors 0 to 2, so the theme must supply at least
                // three colors: index 2 for the thin outer ring, 1 for the arc, 0 for the filled
                // center.
                case FLAT_WITH_MARK:
                    sw = paint.getStrokeWidth();
                    paint.setStrokeWidth(5f);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(gradientColors[2]);
                    canvas.drawCircle(cx, cy, radius + 1, paint);

                    // draw the arc pointing towards the mark point
                    paint.setColor(gradientColors[1]);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(60f);

                    double angle = Math.atan2(markPoint.y - centerPoint.y,
                            markPoint.x - centerPoint.x);
                    // atan2 gives the direction toward the mark point. The code adds 90 degrees,
                    // wraps negative values into 0 to 360, and starts the 45-degree arc 130
                    // degrees earlier. Example: a mark straight to the right gives 0 radians and
                    // deg 90, so the arc sweeps from -40 to 5 degrees.
                    double deg = Math.toDegrees(angle + Math.PI / 2);
                    if (deg < 0) deg += 360;
                    canvas.drawArc(arcBounds, (float)deg - 130f, 45, false, paint);

                    // now draw the inner part of the circle
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(gradientColors[0]);
                    // The center is filled last, over the inner half of the 60-wide arc stroke, so
                    // only the part outside the radius stays visible.
                    canvas.drawCircle(cx, cy, radius, paint);
                    // Only the stroke width is restored; the paint is left in FILL style with
                    // gradientColors[0] as its color.
                    paint.setStrokeWidth(sw);
                    break;
                case GRADIENT:
                    paint.setShader(new RadialGradient(
                            cx, cy, radius,
                            gradientColors,
                            gradientStops,
                            Shader.TileMode.CLAMP));
                    canvas.drawCircle(cx, cy, radius, paint);
                    break;
                }
            } else {
                // fill the touch bounds with a transparent color
                Paint.Style saveStyle = paint.getStyle();
                int saveColor = paint.getColor();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0);
                canvas.drawRect(boundsRect, paint);
                paint.setStyle(saveStyle);
                paint.setColor(saveColor);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Returns the constant 0 held in flags.
        return flags;
    }

    @Override
    public void setAlpha(final int arg0) {
        // Don't support alpha.
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Don't support color filter.
    }
}
