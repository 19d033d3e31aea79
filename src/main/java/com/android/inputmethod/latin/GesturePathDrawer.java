/*
 * Draws one trail segment over a keyboard view while a pointer is sticky-pressed.
 * updateFromTracker copies the tracker's current and last coordinates into startPoint and endPoint
 * and sets visible. draw then has pathBuilder build a segment between them, using strokeRadius at
 * both ends, and paints it with trailPaint. hide, or an update from a tracker that is not
 * sticky-pressed, clears visible so nothing is drawn.
 */
package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.solrefen.android.inputmethod.keyboard.touch.ViewOverlayDrawer;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;

public final class GesturePathDrawer extends ViewOverlayDrawer {
    private final float strokeRadius;
    private boolean visible;
    private final int[] startPoint = new int[2];
    private final int[] endPoint = new int[2];
    private final StrokePathBuilder pathBuilder = new StrokePathBuilder();
    private final Paint trailPaint = new Paint();

    public GesturePathDrawer(View view, KeyboardTheme2 keyboardTheme) {
        super(view);
        int mTrailColor = keyboardTheme.getTrailColor();
        float mTrailWidth = keyboardTheme.getTrailWidth();
        // The end radius is a percentage of the trail width: 50 percent of a width of 20 gives 10.
        // If shadowPercent is above zero, it also sizes the shadow blur in the trail colour.
        strokeRadius = (float) (keyboardTheme.getTrailEndPercent() / 100.0f * mTrailWidth);
        int shadowPercent = keyboardTheme.getTrailShadowPercent();
        if (shadowPercent > 0) {
            trailPaint.setShadowLayer(mTrailWidth * (shadowPercent / 100.0f), 0.0f, 0.0f, mTrailColor);
        }
        trailPaint.setColor(mTrailColor);
    }

    public void hide() {
        this.visible = false;
        getView().invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDrawingEnabled() || !this.visible) {
            return;
        }
        float radius = this.strokeRadius;
        canvas.drawPath(
                this.pathBuilder.buildSegment(this.startPoint[0], this.startPoint[1], radius, this.endPoint[0], this.endPoint[1], radius),
                this.trailPaint);
    }

    /**
     * Without a sticky press, only the flag is cleared and there is no invalidate, so the trail
     * goes away at the next redraw. A sticky press invalidates at once.
     */
    public void updateFromTracker(PointerTracker tracker) {
        if (!tracker.isStickyPressed()) {
            this.visible = false;
            return;
        }
        tracker.getCoordinates(this.startPoint);
        tracker.getLastCoordinates(this.endPoint);
        this.visible = true;
        getView().invalidate();
    }
}
