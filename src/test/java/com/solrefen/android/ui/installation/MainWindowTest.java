/*
 * Tests the main window once this app's keyboard is default. One test clicks each labelled button
 * and checks the activity or fragment that results. The other test installs another edition under
 * the app's uid and checks that the notice dialog appears on window focus only until it is
 * dismissed. install is public and static so other tests can register packages the same way.
 */
package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;
import com.solrefen.android.ui.dialog.PackageNoticeDialog;
import com.solrefen.android.ui.tutorial.TutorialActivity;

import java.util.ArrayList;

import org.junit.Before;
import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main window once the keyboard is enabled and default. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void keyboardIsDefault() {
        // Making our keyboard default keeps the main window on its own screen; with another
        // keyboard default, it starts the activation wizard instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
    }

    /** An add-on or edition sharing this app's user id, as the package manager lists it. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Sharing the app's uid is what makes the package manager list this package among the
        // app's own editions.
        info.applicationInfo.uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Clicks the first view whose text matches the label, runs the main looper so posted work
     * completes, and returns the next started activity, or null if none was started.
     */
    private Intent click(AItypeMainWindow main, String label) {
        ArrayList<View> found = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void itsButtonsOpenSettingsGalleryTutorialShareFeedbackAndLanguages() {
        AItypeMainWindow main = Robolectric.buildActivity(AItypeMainWindow.class).setup().get();
        assertEquals(SettingsMain.class.getName(), click(main, "Settings").getComponent().getClassName());
        assertEquals(app.getString(StringIds.gallery_url), click(main, "Gallery").getDataString());
        assertEquals(TutorialActivity.class.getName(), click(main, "Tutorial").getComponent().getClassName());
        // Share and feedback are wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = click(main, "Share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        Intent feedback = click(main, "Send feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // Add languages starts no activity; it swaps the language list fragment into the main
        // window.
        click(main, "Add languages");
        assertTrue(main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof LanguageListFragment);
    }

    @Test
    public void anotherEditionInstalledIsNotedOnce() {
        install("com.solrefen.android.tablet.p");
        // The registry must be refreshed after the install for the window to see the other edition
        // when it gains focus.
        PackageRegistry.refreshActivePackage(app);
        Robolectric.buildActivity(AItypeMainWindow.class).setup().windowFocusChanged(true);
        PackageNoticeDialog notice = (PackageNoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringIds.notice_phone_tablet_paid), ((TextView) notice.findViewById(ViewIds.notice_message)).getText().toString());
        notice.findViewById(ViewIds.negative_button).performClick();
        Robolectric.buildActivity(AItypeMainWindow.class).setup().windowFocusChanged(true);
        // The second window shows no new dialog, so the latest one is still the dismissed notice.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }
}
