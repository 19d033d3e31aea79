/*
 * A LinearLayout that paints a rounded, translucent dark-gray panel with a thin white outline
 * behind its children. dispatchDraw draws the panel first and then delegates, so the children
 * appear on top of it.
 */
package com.solrefen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingContainer extends LinearLayout {

    private Paint fillPaint = new Paint();
    private Paint strokePaint;

    public SlidingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 225 out of 255 makes the fill about 88% opaque.
        fillPaint.setARGB(225, 75, 75, 75);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setARGB(255, 255, 255, 255);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF rect2 = new RectF();
        rect2.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Both shapes cover the full measured bounds with a corner radius of 5; the stroke is
        // drawn after the fill so the outline stays visible.
        canvas.drawRoundRect(rect2, 5f, 5f, fillPaint);
        canvas.drawRoundRect(rect2, 5f, 5f, strokePaint);

        super.dispatchDraw(canvas);

    }

}
