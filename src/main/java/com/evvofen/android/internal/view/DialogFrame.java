/*
 * Sizes and reveals the correction dialog's frame. On its first layout it records the screen
 * dimensions plus a status-bar estimate, then sets its FrameLayout params: a band below a top
 * offset in portrait, or most of the screen in landscape. On the next size change it stores the
 * height and, if setHidden(true) was called, becomes visible with an appear animation.
 * Configuration changes recompute the layout and ask the attached presenter to refresh its
 * corrections.
 */
package com.evvofen.android.internal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solrefen.android.AnimRes;
import com.evvofen.android.internal.d.DpConverter;

public class DialogFrame extends RelativeLayout {
	private int contentHeight, contentWidth, statusBarHeight;
	private boolean hidden;
	private CorrectionDialogPresenter controller;

	private int initialHeight;
	private int topOffset;

	public DialogFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTopOffset (int value) {
		topOffset = value;
	}

	public final void setController(CorrectionDialogPresenter res) {
		controller = res;
	}

	public final void setHidden(boolean value) {
		hidden = value;
		if (hidden) setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onSizeChanged(int w, int h, int previousWidth, int previousHeight) {
		super.onSizeChanged(w, h, previousWidth, previousHeight);
		if(previousHeight == 0) {
			int loc[] = new int[2];
			getLocationOnScreen(loc);
			// The larger on-screen coordinate is taken as the status-bar height, and 48 pixels is
			// used when the view sits at 0,0.
			statusBarHeight = Math.max(loc[0], loc[1]);
			if(statusBarHeight == 0) statusBarHeight = 48;
			// Dimensions are stored in portrait terms: in landscape, w=1280 and h=720 with a
			// 48-pixel bar give contentWidth 768 and contentHeight 1280.
			if(h > w) {
				contentWidth = w;
				contentHeight = h + statusBarHeight;
			} else {
				contentWidth = h + statusBarHeight;
				contentHeight = w;
			}

			updateLayoutParams();
		} else if(initialHeight == 0) {
			initialHeight = h;
			if(hidden) {
				setVisibility(View.VISIBLE);
				startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.dialogAppear));
			}
		}
	}


	private void updateLayoutParams() {
		boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if(isLandscape) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

			lp.topMargin = 0;
			lp.height = contentWidth - 10 - statusBarHeight;
			lp.width = contentHeight - DpConverter.dpToPx(getContext(), 125.0F);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

			lp.topMargin = 0;
			// A zero offset is replaced once by a third of the height plus the bar; for example,
			// 1280/3+48 = 474, which leaves a height of 1280-474-48 = 758.
			if (topOffset == 0) topOffset = contentHeight / 3 + statusBarHeight;
			lp.height = contentHeight - topOffset - statusBarHeight;
			lp.width = contentWidth - DpConverter.dpToPx(getContext(), 25.0F);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutParams();
		if(controller != null) {
			controller.refreshCorrections();
		}
	}
}
