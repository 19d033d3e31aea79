/*
 * Close-button handler for the package notice: it cancels the owning dialog.
 */
package com.solrefen.android.ui.dialog;

import android.view.View;

final class PackageNoticeDismissListener implements View.OnClickListener {

    final PackageNoticeDialog owner;

    PackageNoticeDismissListener(PackageNoticeDialog o) {
        this.owner = o;
    }

    @Override
    public final void onClick(View v) { owner.cancel(); };
}
