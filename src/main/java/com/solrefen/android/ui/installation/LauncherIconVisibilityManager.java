/*
 * Broadcast receiver that, whatever action arrives, ends this app's process unless the keyboard is
 * the default input method. Package replacement, boot completion and user initialisation are only
 * logged, and the decision does not depend on which of them arrived. InputMethodHelper is
 * initialised before isDefaultInputMethod is asked, and only when hasInputMethods reports any.
 */
package com.solrefen.android.ui.installation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrefen.android.inputmethod.compat.IntentActions;

public final class LauncherIconVisibilityManager extends BroadcastReceiver {
    private static final String TAG = LauncherIconVisibilityManager.class.getSimpleName();

    @Override
    public final void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            Log.i(TAG, "Package has been replaced: " + context.getPackageName());
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.i(TAG, "Boot has been completed");
        } else if (IntentActions.isUserInitialize(intent)) {
            Log.i(TAG, "User initialize");
        }
        // Kill the process unless this keyboard is the default input method.
        final boolean imeEnabledAndDefault;
        // With no input methods reported, the keyboard counts as not default and the process is
        // ended.
        if (InputMethodHelper.hasInputMethods(context)) {
            InputMethodHelper.initialize(context);
            imeEnabledAndDefault = InputMethodHelper.isDefaultInputMethod(context);
        } else {
            imeEnabledAndDefault = false;
        }
        if (!imeEnabledAndDefault) {
            int pid = android.os.Process.myPid();
            Log.i(TAG, "Killing my process: pid=" + pid);
            // Killing its own pid ends the process at once, so nothing after this call in
            // onReceive runs.
            android.os.Process.killProcess(pid);
        }
    }
}
