package com.solrefen.android.ui.controls.callbacks;

import android.app.Activity;
import android.os.Bundle;

/**
 * First stop of a window's messages: it tells the window whether it may still act on one.
 */
public final class DialogManager {
    private final Activity activity;

    public DialogManager(Activity activity) {
        this.activity = activity;
    }

    /** 0 once the window is finishing (the message is dropped), otherwise the message itself. */
    public int dispatch(int message, Bundle bundle) {
        return activity.isFinishing() ? 0 : message;
    }
}
