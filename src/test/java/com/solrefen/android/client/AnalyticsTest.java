/*
 * Checks the event strings kept in FlurryAgent.calls when the keyboard, the theme gallery, the
 * activation wizard and package broadcasts are driven for real. Each test clears the static list
 * first. assertLogged then accepts any recorded call that starts with the prefix and contains the
 * part, wherever it sits in the list.
 */
package com.solrefen.android.client;

import static com.solrefen.android.ui.installation.MainWindowTest.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.ViewIds;
import com.solrefen.android.gallery.ThemeGalleryActivity;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.ui.installation.ActivationWizard;
import com.solrefen.keyboard.keys.ThemeInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage events of the keyboard, the theme settings and the activation wizard, as the Flurry stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static void assertLogged(String prefix) {
        // Every string contains "", so this form matches on the prefix alone.
        assertLogged(prefix, "");
    }

    private static void assertLogged(String prefix, String part) {
        for (String call : FlurryAgent.calls) {
            if (call.startsWith(prefix) && call.contains(part)) {
                return;
            }
        }
        // The message lists every recorded call, so a failure shows what was logged instead.
        throw new AssertionError(prefix + part + " not in " + FlurryAgent.calls);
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

        // Running setup and then destroy covers the whole lifecycle, which should log both the
        // destroy event and the end of the timed event named after the class.
        Robolectric.buildActivity(ActivationWizard.class).setup().destroy();
        assertLogged("logEvent:WizardDestroyed{ActivationState=");
        assertLogged("endTimedEvent:" + ActivationWizard.class.getName());
    }

    @Test
    public void packChangesAreLoggedAsWhatHappenedAndLoggingTheThemesKeepsTheAppliedOne() {
        Application app = RuntimeEnvironment.getApplication();
        FlurryAgent.calls.clear();
        Robolectric.buildService(LatinIME.class).create(); // it listens for package changes
        for (String[] pack : new String[][] {{"com.solrefen.android.theme.ocean", "Zeta Ocean"}, {"com.solrefen.android.theme.forest", "Alpha Forest"}}) {
            install(pack[0]);
            // The labels are set on the shadow's package info so that each theme has a display
            // name to log.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pack[0]).applicationInfo.nonLocalizedLabel = pack[1];
        }
        // Only the ocean pack is announced; the forest pack is installed without a broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.solrefen.android.theme.ocean")));
        shadowOf(Looper.getMainLooper()).idle();
        assertLogged("logEvent:Package installation status change{", "package_change=Installed  package:com.solrefen.android.theme.ocean");
        // Read right after the install so it can be compared once the gallery has logged its
        // themes.
        int applied = AppPreferences.getKeyboardLayout(app); // the new theme is put on

        Activity gallery = Robolectric.buildActivity(ThemeGalleryActivity.class).setup().get();
        gallery.findViewById(ViewIds.theme_gallery_more_themes).performClick();
        // Alpha Forest comes before Zeta Ocean in the expected text, the reverse of the order in
        // which they were installed.
        assertLogged("logEvent:Get more themes clicked{", "Alpha Forest_V=0, Zeta Ocean_V=0, ");
        // Logging the theme list must leave the applied theme at the ocean pack's index.
        assertEquals(applied, ThemeInflater.indexOfTheme(app, "com.solrefen.android.theme.ocean"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.solrefen.android.theme.ocean")));
        shadowOf(Looper.getMainLooper()).idle();
        // The install and the removal happen in the same run, so the logged age is 0 days.
        assertLogged("logEvent:Package installation status change{", "package_change=Un-Installed after 0 days ");
    }
}
