/*
 * Forwards primary-clip change events from the Android clipboard to a LatinIME. The IME is held
 * only through a WeakReference, so the listener does not keep it alive, and events that arrive
 * after it is collected are ignored. Each change looks up the ClipboardManager and passes it to
 * the IME's handleClipboardChange.
 */
package com.android.inputmethod.latin;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;

import com.solrefen.android.ApiLevel;

import java.lang.ref.WeakReference;

@TargetApi(11)
public final class ClipboardChangeListener implements android.content.ClipboardManager.OnPrimaryClipChangedListener
{
    private final WeakReference imeRef;

    public ClipboardChangeListener(LatinIME ime)
    {
        this.imeRef = new WeakReference(ime);
    }

    @Override
    public final void onPrimaryClipChanged()
    {
        if (imeRef != null)
        {
            LatinIME ime = (LatinIME) imeRef.get();
            if (ime != null)
            {
                // Before Honeycomb no manager is looked up, so the IME receives null.
                final ClipboardManager clipboard = (ClipboardManager) (ApiLevel.isHoneycombOrLater() ? ime.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE) : null);
                ime.handleClipboardChange(clipboard);
            }
        }
    }
}
