/*
 * Long-press handler that switches a panel between visible and gone, so a hidden panel takes no
 * layout space.
 */
package com.solrefen.android.ui.installation;

import android.view.View;

final class ToggleVisibilityListener implements View.OnLongClickListener {
    final InstallationFragment fragment;
    private final View panel;

    /* package */ToggleVisibilityListener(InstallationFragment fragment, View panel) {
        this.fragment = fragment;
        this.panel = panel;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
