/*
 * Defers the panel opening through a what-0 message on a handler that holds the strip weakly; the
 * strip's showMoreSuggestions runs only if the strip still exists.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.os.Message;

import com.android.inputmethod.latin.WeakOuterHandler;

/**
 * Opens the strip's more-suggestions panel once the touch event that asked for it (an upward drag)
 * has been dispatched; cancel() drops a pending opening when the strip leaves the window.
 */
final class SuggestionPicker extends WeakOuterHandler<SuggestionStripView> {
    SuggestionPicker(SuggestionStripView strip) {
        super(strip);
    }

    /** True when an opening was queued. */
    boolean showMoreSuggestions() {
        // sendEmptyMessage returns false when the message could not be queued, usually because the
        // looper is quitting.
        return sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        final SuggestionStripView strip = getOuter();
        if (strip != null) {
            strip.showMoreSuggestions();
        }
    }

    void cancel() {
        // Removes only what-0 messages and leaves the rest of the queue alone.
        removeMessages(0);
    }
}
