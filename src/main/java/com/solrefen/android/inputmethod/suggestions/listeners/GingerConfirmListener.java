/*
 * Dialog button handler that starts the correction flow through the owning click listener's
 * runGinger before dismissing the dialog, the reverse order of the cancel handler.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.content.DialogInterface;

final class GingerConfirmListener implements DialogInterface.OnClickListener {
    final GingerClickListener clickListener;

    GingerConfirmListener(GingerClickListener gingerClickListener) {
        this.clickListener = gingerClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.clickListener.runGinger();
        dialog.dismiss();
    }
}
