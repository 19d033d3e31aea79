/*
 * Callbacks an input source fires for key events, for candidate selection, long press, addition
 * and removal, and for input start, finish and update, plus the hasPendingInput query.
 */
package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

public interface InputListener {
    void onKeyEvent(AItypeKey aItypeKey);

    void onCandidateSelected(PointerTracker pressedKey);

    void onCandidateLongPressed(PointerTracker pressedKey);

    void onStartInput();

    void onCandidateRemoved(PointerTracker pressedKey);

    void onFinishInput();

    void onCandidateAdded(PointerTracker pressedKey);

    void onUpdate();

    boolean hasPendingInput();
}
