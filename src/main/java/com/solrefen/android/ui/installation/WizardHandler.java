/*
 * Message handler behind ActivationWizard's reminders and its enable poll. MSG_SHOW_NOTIFICATION
 * asks the wizard to post its reminder. MSG_CHECK_IF_LATIN_IME_ENABLED scans the enabled input
 * methods and either reopens the wizard and stops, or reschedules itself 200 ms later. The wizard
 * is reached through getOuter, and pending checks are dropped when that returns null.
 */
package com.solrefen.android.ui.installation;

import android.os.Message;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.AppIntents;
import com.android.inputmethod.latin.WeakOuterHandler;

final class WizardHandler extends WeakOuterHandler<ActivationWizard> {

    private static final int MSG_CHECK_IF_LATIN_IME_ENABLED = 0;
    /**
     * The two what codes differ, so each kind of message can be removed without touching the
     * other.
     */
    static final int MSG_SHOW_NOTIFICATION = 10;

    public WizardHandler(final ActivationWizard activationWizard) {
        super(activationWizard);
    }

    @Override
    public final void handleMessage(final Message message) {
        final ActivationWizard wizard = getOuter();
        if (wizard == null) {
            // 0 is MSG_CHECK_IF_LATIN_IME_ENABLED, so losing the wizard ends the poll, while
            // queued notification messages are left in place.
            removeMessages(0);
            return;
        }
        switch (message.what) {
            case MSG_SHOW_NOTIFICATION:
                wizard.showNotification(wizard);
                break;
            case MSG_CHECK_IF_LATIN_IME_ENABLED:
                // Each time check if the input method was enabled;
                final String packageName = wizard.getPackageName();
                boolean enabled = false;
                final InputMethodManager manager = InputMethodHelper.getInstance().getInputMethodManager();
                for (final InputMethodInfo imi : manager.getEnabledInputMethodList()) {
                    if (packageName.equals(imi.getPackageName())) {
                        enabled = true;
                        break;
                    }
                }
                if (enabled) {
                    // Reopen the wizard once the input method is enabled.
                    AppIntents.openActivationWizard(wizard);
                    // Also removes checks queued by repeated scheduleCheck calls, so every
                    // parallel poll stops together.
                    removeMessages(MSG_CHECK_IF_LATIN_IME_ENABLED);
                } else {
                    // Otherwise check again later.
                    scheduleCheck();
                }
                break;
        }
    }

    public final void scheduleCheck() {
        // Each call queues another message, so repeated calls run parallel polls until one finds
        // the keyboard enabled.
        sendMessageDelayed(obtainMessage(MSG_CHECK_IF_LATIN_IME_ENABLED), 200);
    }

    public final void cancelCheck() {
        // Called from onPause once the keyboard is fully active.
        removeMessages(MSG_CHECK_IF_LATIN_IME_ENABLED);
    }
}
