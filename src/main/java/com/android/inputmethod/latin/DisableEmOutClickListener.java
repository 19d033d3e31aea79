/*
 * Dialog button handler that closes the dialog first, then turns off the EmOut notification
 * through app preferences, whichever button was pressed.
 */
package com.android.inputmethod.latin;

import android.content.DialogInterface;

import com.solrefen.android.settings.preferences.AppPreferences;

final class DisableEmOutClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        AppPreferences.disableEmOutNotification();
    }


}
