/*
 * Dialog button handler whose only action is closing the dialog, whichever button was pressed.
 */
package com.android.inputmethod.latin;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
