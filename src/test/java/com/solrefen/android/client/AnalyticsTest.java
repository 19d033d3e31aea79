package com.solrefen.android.client;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.ViewIds;
import com.solrefen.android.gallery.ThemeGalleryActivity;
import com.solrefen.android.ui.installation.ActivationWizard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Usage events of the keyboard, the theme settings and the activation wizard, as the Flurry stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static void assertLogged(String prefix) {
        for (String call : FlurryAgent.calls) {
            if (call.startsWith(prefix)) {
                return;
            }
        }
        throw new AssertionError(prefix + " not in " + FlurryAgent.calls);
    }

    @Test
    public void keyboardSettingsAndWizardEventsReachFlurry() {
        FlurryAgent.calls.clear();
        ImeFixture keyboard = new ImeFixture();
        keyboard.input.findViewById(ViewIds.actionButton).performClick(); // the strip's search button
        assertLogged("logEvent:opened search box{");

        Activity gallery = Robolectric.buildActivity(ThemeGalleryActivity.class).setup().get();
        gallery.findViewById(ViewIds.theme_gallery_apply).performClick();
        assertLogged("logEvent:ThemeChanged{SelectedTheme="); // the name is a placeholder until the preview loads

        Robolectric.buildActivity(ActivationWizard.class).setup().destroy();
        assertLogged("logEvent:WizardDestroyed{ActivationState=");
        assertLogged("endTimedEvent:" + ActivationWizard.class.getName());
    }
}
