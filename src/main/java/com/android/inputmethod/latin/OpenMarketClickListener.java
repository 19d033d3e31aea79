/*
 * Dialog button handler that opens the app's market page, tagged with the
 * languagePackUpgradeDialog source and the context's package name, and then dismisses the dialog.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.DialogInterface;

import com.solrefen.android.AppIntents;

final class OpenMarketClickListener implements DialogInterface.OnClickListener {
    /**
     * Supplied at construction and used both to launch the page and to read the package name.
     */
    private final Context context;

    OpenMarketClickListener(final Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AppIntents.openMarketPage(context, "languagePackUpgradeDialog", context.getPackageName());
        dialog.dismiss();
    }
}
