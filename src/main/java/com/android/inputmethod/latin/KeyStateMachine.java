/*
 * Three-state key flag: 0 idle, 1 active after markActive, 2 confirmed only when advance runs
 * while active; reset returns to idle.
 */
package com.android.inputmethod.latin;

final class KeyStateMachine {
    private int state;

    public KeyStateMachine() {
        state = 0;
    }

    public void markActive() {
        state = 1;
    }

    public void reset() {
        state = 0;
    }

    public void advance() {
        if (state == 1)
            state = 2;
    }

    public boolean isConfirmed() {
        return state == 2;
    }

    public boolean isActiveOrPending() {
        return state == 2 || state == 1;
    }
}
