package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

/**
 * Receives key events, candidate selection, long press, addition and removal, input start and
 * finish, and update notifications.
 */
public interface InputListener {
    void onKeyEvent(AItypeKey aItypeKey);

    void onCandidateSelected(PressedKey pressedKey);

    void onCandidateLongPressed(PressedKey pressedKey);

    void onStartInput();

    void onCandidateRemoved(PressedKey pressedKey);

    void onFinishInput();

    void onCandidateAdded(PressedKey pressedKey);

    void onUpdate();

    boolean hasPendingInput();
}
