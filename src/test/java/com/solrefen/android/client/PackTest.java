/*
 * Covers PackageRegistry, ThemeInflater and AppIntents where other packages are involved. The
 * tests install and remove language, emoji and theme packs through MainWindowTest.install and
 * package broadcasts, check store page intents, check product keys chosen by package name, and
 * check the lookup a paid edition uses to migrate. named wraps the application but reports another
 * package name, so it acts as another edition. After each test EngineStart.await lets the
 * background engine start finish.
 */
package com.solrefen.android.client;

import static com.solrefen.android.ui.installation.MainWindowTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.AppIntents;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.StringIds;
import com.solrefen.android.emoji.EmojiDownloadActivity;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.solrefen.tablet.TabletDownloadActivity;

import java.time.Duration;
import java.util.Locale;

import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Add-on packs and other editions beside the app. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String packageName) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        // Idling runs the registered receivers before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Context named(final String packageName) {
        // Only getPackageName is overridden; every other call goes to the application.
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void packsInstalledBesideTheKeyboardAreFoundAndTheirChangesHandled() {
        Robolectric.buildService(LatinIME.class).create(); // it listens for package changes
        install("com.celltick.android.lang.fr");
        install("com.solrefen.android.emoji");
        install("com.solrefen.android.theme.ocean");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.solrefen.android.theme.ocean");
        assertTrue(PackageRegistry.hasLanguagePack(app, "fr"));
        assertEquals("com.solrefen.android.emoji", PackageRegistry.getEmojiPackage().packageName);
        // The ocean pack adds an eleventh theme, and its index 10 becomes the applied layout.
        assertEquals(11, ThemeInflater.getThemeCount(app));
        assertEquals(10, AppPreferences.getKeyboardLayout(app)); // the new theme is put on

        // The package is deleted before the broadcast, so the receivers find it gone.
        shadowOf(app.getPackageManager()).deletePackage("com.solrefen.android.theme.ocean");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.solrefen.android.theme.ocean");
        assertEquals(10, ThemeInflater.getThemeCount(app));
        // Removing the applied theme brings the layout back to the default index, while the count
        // falls back to 10.
        assertEquals(ThemeInflater.defaultThemeIndex, AppPreferences.getKeyboardLayout(app));
        shadowOf(app.getPackageManager()).deletePackage("com.solrefen.android.emoji");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.solrefen.android.emoji");
        assertNull(PackageRegistry.getEmojiPackage());
    }

    @Test
    public void storePagesForLanguageEmojiAndTabletPacks() {
        AppIntents.openLocalizedSearch(app, Locale.FRENCH);
        // The started URL is the searchUrl string with the language code appended, so French gives
        // searchUrl + "fr".
        assertEquals(app.getString(StringIds.searchUrl) + "fr", shadowOf(app).getNextStartedActivity().getDataString());
        // The emoji activity finishes during create after starting the store page checked next.
        assertTrue(Robolectric.buildActivity(EmojiDownloadActivity.class).create().get().isFinishing());
        assertEquals(app.getString(StringIds.emoji_download_link), shadowOf(app).getNextStartedActivity().getDataString());
        AppIntents.openTabletDownload(app);
        Intent tablet = shadowOf(app).getNextStartedActivity();
        // The tablet activity receives the intent that openTabletDownload started and opens the
        // store page, whose referrer carries the app's package URL-encoded (%3D is "=").
        Robolectric.buildActivity(TabletDownloadActivity.class, tablet).create();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.solrefen.android.tablet&referrer=utm_source%3Dcom.solrefen.android"));
    }

    @Test
    public void theEditionIsToldByPackageName() {
        assertFalse(PackageRegistry.isPaidBuild(app));
        // Each package name gets its own key, and an unknown package such as com.example.other
        // gets yet another one.
        assertEquals("API_KEY_PLACEHOLDER_5", PackageRegistry.getProductKey(app, false));
        assertEquals("API_KEY_PLACEHOLDER_8", PackageRegistry.getProductKey(named("com.solrefen.android.social.p"), false));
        assertEquals("API_KEY_PLACEHOLDER_9", PackageRegistry.getProductKey(named("com.solrefen.android.social"), false));
        assertEquals("API_KEY_PLACEHOLDER_13", PackageRegistry.getProductKey(named("com.example.other"), false));
    }

    @Test
    public void thePaidEditionFindsTheFreeOneToMigrateFrom() {
        // This app (the free phone edition) is installed beside the paid one asking.
        assertEquals(app.getPackageName(), PackageRegistry.refreshActivePackage(named("com.solrefen.android.p")).packageName);
        // When the app itself asks, no other edition is found and null comes back.
        assertNull(PackageRegistry.refreshActivePackage(app));
    }

    @Test
    public void aRescanThatFindsTheSamePacksReloadsNoLanguage() {
        // Installed without a broadcast, so only the scan below makes the pack known.
        install("com.celltick.android.lang.fr");
        PackageRegistry.refreshActivePackage(app); // as the main window scans: the pack is known
        // The keyboard's start rescans: with no change it reloads no language (a reload there fails).
        new ImeFixture().ime.onFinishInput();
        // Advancing ten seconds lets the input session run its delayed rescan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the input session's rescan
        assertTrue(PackageRegistry.hasLanguagePack(app, "fr"));
        shadowOf(app.getPackageManager()).deletePackage("com.celltick.android.lang.fr");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.celltick.android.lang.fr"); // the registry forgets it for later tests
    }
}
