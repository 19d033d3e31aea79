package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.livebackground.DualLayerLiveView;
import com.solrefen.android.livebackground.LiveView;
import com.solrefen.tablet.AItypeKey;

/**
 * Keyboard view adding a live background, a phone-keyboard long press, and forwarding of far-off
 * touches to a parent keyboard view.
 */
public class LatinKeyboardView extends LatinKeyboardBaseView {
	private final float density = getResources().getDisplayMetrics().density;
	private LatinKeyboardView parentView;
	private LiveView liveView;

	public LatinKeyboardView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LatinKeyboardView(Context context,
			AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public LatinKeyboardView(Context context,
			AttributeSet attrs, int defStyle,
			Context keyboardContext) {
		super(context, attrs, defStyle, keyboardContext);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs,
			KeyboardTheme2 theme,
			Context keyboardContext) {
		super(context, attrs, theme,
				keyboardContext);
	}

	@Override
	public final void onResumeView() {
		super.onResumeView();
		updateLiveBackground(true);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// The live view is torn down and rebuilt so it is created from the new background.
		super.setBackgroundDrawable(background);
		updateLiveBackground(false);
		updateLiveBackground(true);
	}

	@Override
	protected final void drawKeys(Canvas canvas) {
		super.drawKeys(canvas);
		// The live view gets the freshly drawn key buffer after every key pass.
		if (this.liveView != null)
			this.liveView.setBackgroundBitmap(getBackBuffer());
	}

	@Override
	public final void onPauseView() {
		// Paused before the base view pauses.
		if (this.liveView != null)
			this.liveView.stopThreads();
		super.onPauseView();
	}

	@Override
	protected final boolean showPopup(PointerTracker key) {
		boolean handled = false;
		if (keyboard != null && keyboard.isPhoneLayout()) {
			AItypeKey pinKey;
			if (key == null) {
				pinKey = null;
			} else {
				pinKey = key.getCurrentKey();
			}
			if (pinKey == null || pinKey.codes == null) {
				return handled;
			}
			// long-pressing '0' types '+'
			if (pinKey.codes[0] == '0') {
				// 43 is the character code of '+'.
				if (getListener() != null) {
					getListener().onTextInput(43, null, -1, -1);
					handled = true;
				}
				return handled;
			}
		}
		handled = super.showPopup(key);
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return dispatchTouch(event, false);
	}

	@Override
	public final boolean dispatchTouch(MotionEvent event, boolean evenIfDisabled) {
		boolean res;
		// The flag lets callers deliver events even while the view is disabled.
		if (!evenIfDisabled && !isEnabled()) {
			res = false;
		} else {
			// With no pointers down (the first finger coming down) and no popup keyboard, leftover
			// pressed states are cleared; a key held by another finger, such as shift, stays pressed.
			if ((!PointerTracker.hasActivePointers()) && !isMiniKeyboardShown()
					&& event.getActionMasked() == MotionEvent.ACTION_DOWN)
				resetKeyStates();
			if (this.parentView != null && !isMiniKeyboardShown()) {
				int pointerIndex = MotionEventCompat.getActionIndex(event);
				event.getPointerId(pointerIndex);
				// Far means past 110% of the size or more than 80dp left or above, e.g. width 1000
				// gives x > 1100 and density 2 gives x < -160.
				int x = (int) event.getX(pointerIndex);
				int y = (int) event.getY(pointerIndex);
				// touches far outside this view are forwarded to the parent view
				if ((x > getWidth() * 1.1)
						|| (y > getHeight() * 1.1)
						|| (x < this.density * -80.0F)
						|| (y < this.density * -80.0F)) {

					// use screen coordinates
					int location[] = new int[2];
					getLocationOnScreen(location);
					LatinKeyboardView parentSelf = parentView;

					// Screen coordinates, tested against the parent's on-screen box.
					int screenX = x + location[0];
					int screenY = y + location[1];
					int parentLocation[] = new int[2];
					parentSelf.getLocationOnScreen(parentLocation);
					boolean forwarded;
					if (screenX >= parentLocation[0] && screenX <= parentLocation[0] + parentSelf.getWidth()
							&& screenY >= parentLocation[1] && screenY <= parentLocation[1] + parentSelf.getWidth()) {
						// This event only yields parent-local coordinates and is recycled at once;
						// the parent receives a copy of the original event moved into its coordinates.
						MotionEvent motionevent = MotionEvent.obtain(event.getEventTime(),
								event.getEventTime(), event.getAction(),
								screenX - parentLocation[0], screenY - parentLocation[1],
								event.getMetaState());
						int moveX = (int) motionevent.getX(0);
						int moveY = (int) motionevent.getY(0);

						// Recycle the MotionEvent object
						motionevent.recycle();

						if (moveX <= parentSelf.getWidth() && moveY <= parentSelf.getHeight()) {
							MotionEvent parentEvent = MotionEvent.obtain(event);
							parentEvent.offsetLocation(location[0] - parentLocation[0],
									location[1] - parentLocation[1]);
							parentSelf.touchFilter.onTouchEvent2(parentEvent);
							parentEvent.recycle();
							forwarded = true;
						} else {
							forwarded = false;
						}
					} else {
						forwarded = false;
					}
					if (!forwarded) {
						// Cancelled, so the base view ends the gesture instead of acting
						// on the far touch; a forwarded touch returns false.
						event.setAction(MotionEvent.ACTION_CANCEL);
						return super.onTouchEvent(event);
					}
					return false;
				}
			}
			// A pending keyboard gesture fires on release.
			if ((keyboard != null) && (keyboard.previewShown)
					&& (event.getAction() == MotionEvent.ACTION_UP)) {
				int direction = keyboard.getSwipeDirection();
				if (direction != 0) {
					// Direction 1 sends -104, any other non-zero direction -105, and the touch is
					// then cancelled.
					getListener().onTextInput(direction == 1 ? -104 : -105, null, 0, 0);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return super.onTouchEvent(event);
				}
			}
			res = super.dispatchTouch(event, evenIfDisabled);
		}

		return res;

	}

	/**
	 * Does nothing when live backgrounds are off, removal included; creation reuses a tagged child
	 * before building a new one, and failures are logged, not thrown.
	 */
	public final void updateLiveBackground(boolean create) {
		if (!getKeyboardTheme().isSupportLiveView()) {
			return;
		}
		if (create) {
			try {
				if (liveView == null)
					// reuse a live view already present in the layout
					liveView = ((LiveView) findViewWithTag("aitype_liveView_tag"));
				if (liveView == null) {
					liveView = new DualLayerLiveView(getContext(), getLayoutId(),
							getBackground());
					liveView.setId(52343);
					addView(liveView);
				}
			} catch (Exception e) {
				Log.e("LatinKeyboardView",
						"Error infating live view", e);
			}
		} else if (liveView != null) {
			try {
				liveView.stopAndRelease();
			} catch (Exception e) {
				Log.e("LatinKeyboardView",
						"Error killing liveBackground", e);

			}
			// Removed even when stopping it threw.
			removeView(liveView);
			liveView = null;
		}
	}

	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		// Enabling the drawing cache removes the live view; disabling it brings the view back.
		updateLiveBackground(!enabled);
		super.setDrawingCacheEnabled(enabled);
	}

	public final void setParentView(LatinKeyboardView parent) {
		parentView = parent;
	}

	@Override
	public final void release() {
		// Drops the parent link and frees the live background.
		super.release();
		parentView = null;
		updateLiveBackground(false);
	}

	/** Shows a short message over the keyboard. */
	public final void showMessage(String message) {
		android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
	}

	// Members the floating tablet keyboard (TabletKeyboard2) calls.

	/** Where the view sits in its floating window, and what that window shows beside it. */
	private int topOffset, rightOffset;
	private boolean suggestionsMode, hasOptions, overlayMode;

	/** Moves the keys sideways, e.g. past the toolbar of a right-aligned panel. */
	public final void setHorizontalOffset(int offset) {
		setTranslationX(offset);
	}

	public final android.graphics.drawable.Drawable getTopRowBackground() {
		return getKeyboardBackground();
	}

	public final void setTopOffset(int offset) {
		topOffset = offset;
	}

	public final void setRightOffset(int offset) {
		rightOffset = offset;
	}

	public final void setSuggestionsMode(boolean on) {
		suggestionsMode = on;
	}

	public final void setHasOptions(boolean on) {
		hasOptions = on;
	}

	public final void setOverlayMode(boolean on) {
		overlayMode = on;
	}
}
