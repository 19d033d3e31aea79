/*
 * Click handler that opens a search for a fixed locale through AppIntents, doing nothing once the
 * weakly held context has been collected.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.content.Context;
import android.view.View;

import com.solrefen.android.AppIntents;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class LocaleClickListener implements View.OnClickListener {
    private final WeakReference contextRef;
    /**
     * Set once in the constructor and passed unchanged on every click.
     */
    private Locale locale;

    public LocaleClickListener(Context context, Locale locale) {
        contextRef = new WeakReference(context);
        this.locale = locale;
    }

    @Override
    public final void onClick(View v) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            AppIntents.openLocalizedSearch(context, locale);
        }
    }
}
