/*
 * Reuses one Path: each buildSegment call rewinds and refills it and returns that same object, so
 * a caller must draw or copy it before the next call. getBounds measures whatever was built last.
 */
package com.android.inputmethod.latin;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/** Builds a stroke segment: a round cap at each end joined by a band that narrows from one to the other. */
final class StrokePathBuilder {
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    /** The segment from (x0, y0) with radius r0 to (x1, y1) with radius r1; a dot when the ends meet. */
    public Path buildSegment(float x0, float y0, float r0, float x1, float y1, float r1) {
        path.rewind();
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        if (length == 0) {
            path.addCircle(x0, y0, Math.max(r0, r1), Path.Direction.CW);
            return path;
        }
        // Unit normal of the segment.
        float nx = (y1 - y0) / length, ny = -(x1 - x0) / length;
        path.addCircle(x0, y0, r0, Path.Direction.CW);
        path.addCircle(x1, y1, r1, Path.Direction.CW);
        // For a segment along +x from (0,0) with r0 = 2 to (10,0) with r1 = 1, the normal is
        // (0,-1), which gives band corners (0,-2), (10,-1), (10,1) and (0,2).
        path.moveTo(x0 + nx * r0, y0 + ny * r0);
        path.lineTo(x1 + nx * r1, y1 + ny * r1);
        path.lineTo(x1 - nx * r1, y1 - ny * r1);
        path.lineTo(x0 - nx * r0, y0 - ny * r0);
        path.close();
        return path;
    }

    public void getBounds(Rect out) {
        path.computeBounds(bounds, true);
        // roundOut expands the bounds to whole pixels so the Rect covers the path's fractional
        // edges.
        bounds.roundOut(out);
    }
}
