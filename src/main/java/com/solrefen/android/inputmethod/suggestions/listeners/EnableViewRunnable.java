/*
 * Delayed task that turns a view back on after it was disabled, holding the view only weakly so
 * nothing happens if it has been collected.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.view.View;

import java.lang.ref.WeakReference;

final class EnableViewRunnable implements Runnable {
    final GingerClickListener clickListener;
    private final WeakReference viewRef;

    EnableViewRunnable(GingerClickListener gingerClickListener, WeakReference weakReference) {
        this.clickListener = gingerClickListener;
        this.viewRef = weakReference;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.setEnabled(true);
        }
    }
}
