/*
 * Tests the trial dialog that AppIntents.showDialogOrUpgrade shows. The first call starts the
 * trial and shows the days left. A trial start written back 31 days makes the next dialog show its
 * expired text and send the upgrade button to the store. After each test, the engine the app start
 * launched is awaited so its background load does not spill into the next test.
 */
package com.solrefen.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.solrefen.android.AppIntents;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;

import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The trial dialog the keyboard's upgrade button shows. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private TrialExpiryDialog show() {
        // showDialogOrUpgrade must report that it handled the request; the dialog it showed is
        // then the latest one ShadowDialog recorded.
        assertTrue(AppIntents.showDialogOrUpgrade(app, new Binder(), null));
        return (TrialExpiryDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheDaysLeftThenTheEndAndUpgradesInTheStore() {
        TrialExpiryDialog running = show(); // the trial starts on first use
        // A trial started just now reports 29 days in its message, with the expired text hidden.
        assertTrue(((TextView) running.findViewById(ViewIds.trialMessageText)).getText().toString().contains(" 29 days"));
        assertEquals(View.GONE, running.findViewById(ViewIds.trialExpiredText).getVisibility());
        running.dismiss();

        // Stored as AItypeApp stores the trial start: 31 days ago, shifted.
        AppPreferences.setLongPref("pixeling_factor", System.currentTimeMillis() - 31 * DateUtils.DAY_IN_MILLIS - 1317804734L);
        TrialExpiryDialog over = show();
        assertEquals(View.VISIBLE, over.findViewById(ViewIds.trialExpiredText).getVisibility());
        // The upgrade click must start a store details activity whose referrer carries a
        // URL-encoded source and medium.
        over.findViewById(ViewIds.trialUpgradeButton).performClick();
        assertEquals("market://details?id=com.solrefen.android.p&referrer=utm_source%3DpostDLMessage_post%26utm_medium%3Dcom.solrefen.android",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
