/*
 * A more-suggestions panel that opens without a frame or animation and reports every dismissal to
 * one PopupListener.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.widget.PopupWindow;

/** The panel of more suggestions above the suggestion strip. */
public class MoreKeysPopup extends KeyboardPopupWindow {

    public MoreKeysPopup(Context context) {
        super(context);
    }

    /** No frame and no animation: the panel opens in place. */
    public final void initStyle() {
        initBackground();
        setAnimationStyle(0);
    }

    public final void setPopupListener(final PopupListener listener) {
        // Null clears the dismiss listener; otherwise any dismissal, by code or by the platform,
        // reaches listener.onPopupClosed.
        setOnDismissListener(listener == null ? null : new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onPopupClosed();
            }
        });
    }
}
