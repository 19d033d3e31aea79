/*
 * Click handler that commits a formatted suggestion message for one fixed text into the candidate
 * view, which it holds weakly.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.text.TextUtils;
import android.view.View;

import com.solrefen.android.StringIds;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.api.multiplexer.PredictorSettings;

import java.lang.ref.WeakReference;

public final class SuggestionClickListener implements View.OnClickListener {
    private final WeakReference viewRef;
    private final String text;

    public SuggestionClickListener(AItypeCandidateView candidateView, String text) {
        this.text = text;
        viewRef = new WeakReference(candidateView);
    }

    @Override
    public final void onClick(View v) {
        AItypeCandidateView view = (AItypeCandidateView) viewRef.get();
        // Null or empty text, text rejected by PredictorSettings.isBlacklisted2, or a collected
        // view all make the click do nothing.
        if (view != null && !TextUtils.isEmpty(text) && !PredictorSettings.isBlacklisted2(text)) {
            // The text fills the format string's single argument; false is passed through to
            // commitText.
            view.commitText(view.getContext().getString(StringIds.suggestion_message_format, new Object[]{text}), false);
        }
    }
}
