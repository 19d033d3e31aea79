/*
 * Wraps a touch overlay in a KeyboardPopupWindow and reports every touch on it to an
 * ActionCallback. The constructor inflates the overlay and sizes the window to the display width
 * and the display height minus yDecrement. show attaches the view and displays it at the top-left
 * of the given window, and updateLocation moves and resizes it. hide dismisses the popup, detaches
 * the touch listener and swaps in an empty view.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.inputmethod.suggestions.listeners.ActionCallback;
import com.solrefen.tablet.KeyboardPopupWindow;

public final class SuggestionPopup
{
    private KeyboardPopupWindow popup;
    private Context appContext;
    private View view;
    final ActionCallback listener;

    public SuggestionPopup(Context context, int yDecrement, ActionCallback actionCallback)
    {
        appContext = context.getApplicationContext();
        listener = actionCallback;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        view = LayoutInflater.from(context).inflate(LayoutIds.suggestion_touch_overlay, null);
        popup = new KeyboardPopupWindow(view, dm.widthPixels, dm.heightPixels - yDecrement, true);
        popup.applyOverlayLayout();
        popup.applyOverlayFlags();
        popup.setTouchable(true);
        popup.applyOverlayStyle();
        setupTouchListener();
    }

    public final void show(IBinder windowToken)
    {
        // The listener is reattached because hide clears it.
        setupTouchListener();
        popup.setContentView(view);
        // Gravity 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so the zero offsets place the popup
        // at the top-left corner.
        popup.showAtLocation(windowToken, 51, 0, 0);
    }

    private void setupTouchListener()
    {
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View v, MotionEvent event)
            {
                listener.onAction();
                // Returning true consumes every touch, so nothing under the overlay receives it.
                return true;
            }
        });
    }

    public final void updateLocation(int yLocation, int width, int height)
    {
        popup.update(0, yLocation, width, height, true);
    }

    public final void hide()
    {
        if (popup.isShowing())
        {
            popup.dismiss();
        }
        view.setOnTouchListener(null);
        // A bare View built on the application context replaces the overlay, so the popup no
        // longer references the inflated view.
        popup.setContentView(new View(appContext));//clean garbage from memory
    }
}
