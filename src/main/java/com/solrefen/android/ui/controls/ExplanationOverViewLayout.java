/*
 * Full-screen explanation overlay: after inflation it wires a dismiss button that hides the
 * overlay and clears its message, swallows every touch while shown, and paints a tinted backdrop
 * with an optional centered white ring under its children. A DismissGuard placed in controller can
 * veto the dismiss.
 */
package com.solrefen.android.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.ViewIds;
import com.solrefen.android.ui2.ViewHelper;

public class ExplanationOverViewLayout extends RelativeLayout {
	private static final String	logTag		= ExplanationOverViewLayout.class.getSimpleName();

	private Button				dismissButton;
	TextView					message;

	private boolean				showRing;

	private final Paint			ringPaint	= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	DismissGuard				controller;

	private int					screenWidth;

	private int					screenHeight;

	public ExplanationOverViewLayout(Context context) {
		super(context);
	}

	public ExplanationOverViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExplanationOverViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor; otherwise the inflated content must contain both ids, or
		// the casts and the listener call fail.
		if (!isInEditMode()) {
			message = (TextView) findViewById(ViewIds.explanationText);
			dismissButton = (Button) findViewById(ViewIds.explanationDismissButton);
			dismissButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no controller the overlay always closes; with one, canDismiss() must
					// return true first.
					if (controller != null) {
						if (!controller.canDismiss()) {
							return;
						}
					}
					setVisibility(GONE);
					message.setText(null);
				}
			});
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			// A non-null background lets this ViewGroup's onDraw run; the visible tint is painted
			// there, not by this drawable.
			ViewHelper.setBackground(this, new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch while visible keeps taps from reaching whatever lies beneath the
		// overlay.
		if (isShown()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(ColorRes.explanationOverlayBackground));
		if (showRing) {
			ringPaint.setColor(Color.WHITE);
			ringPaint.setStyle(Paint.Style.STROKE);
			// Example: an 800 px wide view gets a ring of radius 200 centered in the view and
			// stroked 5 px wide; children are drawn afterwards, on top of it.
			int r = getWidth() / 4;
			ringPaint.setStrokeWidth(5);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, ringPaint);
		}
		super.onDraw(canvas);
	}
}
