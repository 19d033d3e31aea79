/*
 * InputListener whose callbacks all do nothing and whose hasPendingInput always returns false, for
 * places where a listener is required but no reaction to input is wanted.
 */
package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

public final class NoOpInputListener implements InputListener {
    @Override
    public final void onKeyEvent(AItypeKey key) {
    }

    @Override
    public final void onCandidateSelected(PointerTracker candidate) {
    }

    @Override
    public final void onCandidateLongPressed(PointerTracker candidate) {
    }

    @Override
    public final void onStartInput() {
    }

    @Override
    public final void onFinishInput() {
    }

    @Override
    public final void onCandidateRemoved(PointerTracker candidate) {
    }

    @Override
    public final void onCandidateAdded(PointerTracker candidate) {
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final boolean hasPendingInput() {
        // Always false, so no input ever shows as pending from this listener.
        return false;
    }
}
