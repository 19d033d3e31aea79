/*
 * Handler that holds the controller weakly and calls hideUpgradeButton for messages with what 2
 * only; other messages, or a controller that has been collected, are ignored.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.os.Message;

import com.android.inputmethod.latin.WeakOuterHandler;

/** Message 2 is the upgrade button's scheduled hide. */
final class UpgradeButtonHandler extends WeakOuterHandler<UpgradeButtonController> {
    UpgradeButtonHandler(UpgradeButtonController controller) {
        super(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        final UpgradeButtonController controller = getOuter();
        if (msg.what == 2 && controller != null) {
            controller.hideUpgradeButton();
        }
    }
}
