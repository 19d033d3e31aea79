/*
 * Touch handler for a drag handle that changes the keyboard's key height. Each move event turns
 * the vertical distance since the previous event into a new key height, clamps it to limits
 * derived from the screen height, relayouts the keyboard and notifies a resize listener. Dragging
 * below the minimum or to the bottom of the screen hides the keyboard view. Lifting the finger
 * shows the keyboard again, saves the key height for the current orientation, and logs an event if
 * the height changed during the gesture. The handler always returns false, so the touch is not
 * consumed.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.KeyboardResizeListener;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

public class KeyboardResizeTouchListener implements View.OnTouchListener {
    /**
     * Set on the first height change in a gesture and cleared on each down event; read on the up
     * event to decide whether to log.
     */
    private boolean resized;
    /**
     * Set to 0 whenever the keyboard is hidden; a move while it is hidden shows it again only when
     * this is above 3.
     */
    private int dragSteps;
    private Drawable handleDrawable;
    private final ImageButton handleButton;
    private LatinIME ime;
    private final int minHeight;
    private final int maxHeight;
    private final DisplayMetrics displayMetrics;
    private final KeyboardResizeListener resizeListener;

    /**
     * Raw Y of the previous event in the gesture, not of the first down; each move measures from
     * here and then overwrites it.
     */
    private float touchStartY;
    private String tag = KeyboardResizeTouchListener.class.getSimpleName();

    public KeyboardResizeTouchListener(LatinIME inputMethod, ImageButton handle, KeyboardResizeListener rl) {
        handle.setVisibility(View.GONE);
        ime = inputMethod;
        displayMetrics = GraphicKeyboardUtils.getDisplayMetrics2(ime);
        // Example for a screen 2000 px tall: on a phone or in landscape the minimum is
        // (int)(2000*0.2)/4 = 100, on a portrait tablet it is (int)(2000*0.15/4.5) = 66, and the
        // maximum is always (int)(2000*0.6)/4 = 300.
        if (!GraphicKeyboardUtils.isTablet() || GraphicKeyboardUtils.isLandscape(ime)) {
            minHeight = ((int) (((double) displayMetrics.heightPixels) * 0.2d)) / 4;
        } else {
            minHeight = ((int) ((((double) displayMetrics.heightPixels) * 0.15d) / 4.5d));
        }
        maxHeight = ((int) (((double) displayMetrics.heightPixels) * 0.6d)) / 4;
        handleButton = handle;
        setHandleDrawable(ime.getResources().getDrawable(DrawableIds.resize_handle));
        resizeListener = rl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // 0 is ACTION_DOWN: a new gesture clears the resized flag and asks the listener to show
        // its message.
        if (action == 0) {
            resized = false;
            resizeListener.showResizeMessage();
        }
        LatinKeyboardBaseView keyboardView = ime.getKeyboardView();
        if (keyboardView != null) {
            // dragging to the bottom edge of the screen hides the keyboard
            if (action == 2 && (event.getEdgeFlags() == 2 || event.getRawY() > ((double) displayMetrics.heightPixels) * 0.97d)) {
                dragSteps = 0;
                keyboardView.setVisibility(View.GONE);
            } else {
                // 1 is ACTION_UP: the listener is reset and the keyboard shown before the sizing
                // code below also handles the up event.
                if (action == 1) {
                    resizeListener.onReset();
                    keyboardView.setVisibility(View.VISIBLE);
                    if (resized) {
                        FlurryTracker.getInstance().logSimpleEvent(ime, "UserResized");
                    }
                }
                // Sizing needs both the service's current keyboard and the view's keyboard;
                // without them the down, move and up steps below are skipped, including the save.
                if (!(ime.getCurrentKeyboard() == null || keyboardView.getKeyboard() == null)) {
                    int action2 = MotionEventCompat.getActionMasked(event);
                    float dragY = event.getRawY();
                    int[] handlePos = new int[2];
                    handleButton.getLocationOnScreen(handlePos);
                    if (action2 == MotionEvent.ACTION_DOWN) {
                        touchStartY = dragY;
                        int[] state = new int[1];
                        state[0] = android.R.attr.state_pressed;
                        handleDrawable.setState(state);
                    } else if (action2 == MotionEvent.ACTION_MOVE) {
                        int[] handlePos2 = new int[2];
                        handleButton.getLocationOnScreen(handlePos2);
                        // True when the finger moved less than 5 px since the last event; such
                        // moves change nothing but still advance touchStartY.
                        boolean dragDown = Math.abs(touchStartY - dragY) < 5.0f;
                        if (!dragDown) {
                            float dragAmount = touchStartY - dragY;
                            KeyboardLayout keyboardLayout = keyboardView.getKeyboard();
                            int heightAtTouchStart = keyboardLayout.getKeyHeight();
                            // shrinking reacts more slowly than growing
                            float elasticCoeffecient = 3.5f;
                            if (dragAmount < 0.0f) {
                                elasticCoeffecient = 5.0f;
                            }
                            // Upward drags are positive. Example: key height 120, drag up 35 px
                            // gives 120 + 35/3.5 = 130; drag down 35 px gives 120 - 35/5 = 113.
                            int newHeight = (int) (((float) heightAtTouchStart) + (dragAmount / elasticCoeffecient));
                            // Reaching the minimum hides the keyboard instead of shrinking it
                            // further, and the height is left unchanged.
                            if (newHeight <= minHeight) {
                                keyboardView.setVisibility(View.GONE);
                                dragSteps = 0;
                            } else {
                                if (newHeight > maxHeight) {
                                    newHeight = maxHeight;
                                }
                                // A hidden keyboard stays hidden unless dragSteps is above 3;
                                // otherwise it is shown and relayouted.
                                if (keyboardView.getVisibility() != View.GONE || dragSteps > 3) {
                                    if (keyboardView.getVisibility() == View.GONE) {
                                        keyboardView.setVisibility(View.VISIBLE);
                                    }
                                    // Relayout, refresh and notify only when the clamped height
                                    // differs, which also marks the gesture as resized for the log
                                    // on the up event.
                                    if (newHeight != heightAtTouchStart) {
                                        resized = true;
                                        keyboardLayout.relayoutWithHeight(newHeight);
                                        keyboardView.refresh(false);
                                        resizeListener.onHeightChanged();
                                    }
                                }
                            }
                        }
                        touchStartY = dragY;
                    } else if (action2 == MotionEvent.ACTION_UP) {
                        keyboardView.setVisibility(View.VISIBLE);
                        handleDrawable.setState(new int[0]);
                        // Saves the key height reached at the end of the gesture, together with
                        // whether the display is landscape.
                        AppPreferences.setCustomKeyHeight(GraphicKeyboardUtils.isLandscape(ime), keyboardView.getKeyboard().getKeyHeight());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Bounds are set to the intrinsic size before the button takes the drawable; the same drawable
     * gets the pressed state on down and an empty state on up.
     */
    public final void setHandleDrawable(Drawable drawable) {
        handleDrawable = drawable;
        handleDrawable.setBounds(0, 0, handleDrawable.getIntrinsicWidth(), handleDrawable.getIntrinsicHeight());
        handleButton.setImageDrawable(handleDrawable);
    }
}
