/*
 * Click handler that closes the candidate view it was built for. It reports action code 9 to the
 * input method service when one is reachable, then hides and redraws the view.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.view.View;

import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.android.inputmethod.latin.LatinIME;

import java.lang.ref.WeakReference;

public final class CloseClickListener implements View.OnClickListener {
    /**
     * Weak, so a pending listener does not keep the candidate view alive; clicks after the view is
     * collected do nothing.
     */
    private WeakReference viewRef;

    public CloseClickListener(AItypeCandidateView view) {
        viewRef = new WeakReference(view);
    }

    @Override
    public final void onClick(View v) {
        AItypeCandidateView view = (AItypeCandidateView) viewRef.get();
        if (view != null) {
            LatinIME latinIME = view.getLatinIME();
            if (latinIME != null) {
                latinIME.onCandidateAction(9);
            }
            view.setCandidateVisible(false);
            view.invalidate();
        }
    }
}
