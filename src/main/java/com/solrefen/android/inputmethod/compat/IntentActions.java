/*
 * Holds a broadcast action string the SDK hides, with a check that matches an intent against it.
 */
package com.solrefen.android.inputmethod.compat;

import android.content.Intent;

/**
 * Broadcast actions the SDK keeps hidden.
 */
public final class IntentActions {
    /** Sent once to a newly created user's packages (Intent.ACTION_USER_INITIALIZE, hidden). */
    public static final String ACTION_USER_INITIALIZE = "android.intent.action.USER_INITIALIZE";

    private IntentActions() {
    }

    public static boolean isUserInitialize(Intent intent) {
        // Calling equals on the constant lets an intent without an action return false; the intent
        // itself must not be null.
        return ACTION_USER_INITIALIZE.equals(intent.getAction());
    }
}
