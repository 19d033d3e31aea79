/*
 * Dialog button handler that first closes the dialog and then starts the correction flow through
 * the owning click listener's runGinger.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.content.DialogInterface;

final class GingerCancelListener implements DialogInterface.OnClickListener {
    final GingerClickListener clickListener;

    GingerCancelListener(GingerClickListener gingerClickListener) {
        this.clickListener = gingerClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.clickListener.runGinger();
    }
}
