/*
 * Paints a circular touch highlight at a pointer's last position and tracks the painted area so it
 * can later be filled and merged into the view's invalidate rectangle. The expected order is
 * applyTo to take the pointer coordinates, draw to paint the circle and record its square, then
 * drawAndInvalidate to fill that square with color 0, add it to the caller's rectangle and empty
 * it. A theme without highlight colors disables both drawing calls.
 */
package com.solrefen.android.touch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.android.inputmethod.latin.PointerTracker;

public class KeyHighlight {
	@SuppressWarnings("unused")
	private static final String TAG = KeyHighlight.class.getSimpleName();

	private int extent;
	private float radius;
	private final Rect dirtyRect = new Rect();
	private final Paint paint = new Paint();
	private int[] offset = new int[2];
	private boolean enabled;

	public KeyHighlight(KeyboardTheme2 theme) {
		radius = theme.getKeyHighlightRadius();
		// Rounded up so the recorded square covers the whole circle; radius 12.5 gives extent 13
		// and a 26-pixel square around the touch point.
		extent = (int)Math.ceil(radius);
		paint.setAntiAlias(true);
		paint.setDither(true);
		if (theme.getKeyHighlightColors() == null) {
			enabled = false;
		} else {
			enabled = true;
			// One color paints a solid circle; more use a radial gradient centered at the origin,
			// which is why draw translates the canvas to the touch point instead of drawing the
			// circle there.
			if (theme.getKeyHighlightColors().length == 1)
				paint.setColor(theme.getKeyHighlightColors()[0]);
			else
				paint.setShader(new RadialGradient(0, 0, radius, theme.getKeyHighlightColors(), theme.getKeyHighlightColorStops(), Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}
		
	}

	public final void draw(Canvas canvas) {
		if (canvas == null || !enabled)
			return;
		final int tx = offset[0];
		final int ty = offset[1];

		if (canvas != null) {
			canvas.translate(tx, ty);
			canvas.drawCircle(0, 0, radius, paint);
			canvas.translate(-tx, -ty);
		}

		// Recorded on every draw; drawAndInvalidate consumes it and leaves it empty.
		dirtyRect.set(tx - extent, ty - extent, tx + extent, ty + extent);
	}

	// fills the last drawn area with color 0 and adds it to the invalidate rect
	public final void drawAndInvalidate(Canvas canvas, Rect invalidateRect) {
		if (canvas == null || !enabled)
			return;
		if (!dirtyRect.isEmpty()) {
			final Paint p = paint;
			// The shared paint's color and style are saved and restored so the next draw keeps the
			// theme's look.
			final Paint.Style style = p.getStyle();
			final int color = p.getColor();
			p.setColor(0);
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(dirtyRect, p);
			p.setColor(color);
			p.setStyle(style);
			invalidateRect.union(dirtyRect);
			dirtyRect.setEmpty();
		}
	}

	public final Rect getDirtyRect() {
		return dirtyRect;
	}

	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void applyTo(PointerTracker tracker) {
		// Writes the x and y into the two-slot offset array that draw reads.
		tracker.getLastCoordinates(offset);
	}
}
