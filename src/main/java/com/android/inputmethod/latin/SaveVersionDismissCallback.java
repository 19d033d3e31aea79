/*
 * Dismiss callback that stores the version code through app preferences when a dialog closes,
 * using the input method service held since construction.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.ui.dialog.DismissCallback;

final class SaveVersionDismissCallback implements DismissCallback {
    private final LatinIME ime;

    SaveVersionDismissCallback(final LatinIME latinIME) {
        this.ime = latinIME;
    }

    @Override
    public void onDismissed() {
        AppPreferences.saveVersionCode(this.ime);
    }
}
