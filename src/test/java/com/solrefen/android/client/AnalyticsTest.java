package com.solrefen.android.client;

import static org.junit.Assert.assertTrue;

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
    private static boolean logged(String prefix) {
        for (String call : FlurryAgent.calls) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void keyboardSettingsAndWizardEventsReachFlurry() {
        FlurryAgent.calls.clear();
        ImeFixture keyboard = new ImeFixture();
        keyboard.input.findViewById(ViewIds.actionButton).performClick(); // the strip's search button
        assertTrue(logged("logEvent:opened search box{"));

        Activity gallery = Robolectric.buildActivity(ThemeGalleryActivity.class).setup().get();
        gallery.findViewById(ViewIds.theme_gallery_apply).performClick();
        assertTrue(logged("logEvent:ThemeChanged{SelectedTheme=Midnight, InstallationAge=0 days}"));

        Robolectric.buildActivity(ActivationWizard.class).setup().destroy();
        assertTrue(logged("logEvent:WizardDestroyed{ActivationState="));
        assertTrue(logged("endTimedEvent:" + ActivationWizard.class.getName()));
    }
}
