/*
 * Calls OfferPopup.show2 over the live keyboard view under three stored-time setups and checks
 * when a popup window opens and how long it stays. Two long preferences control the timing: the
 * last tutorial launch and the last offer click, each written relative to the current wall clock.
 * After each change show2 is called again, and the latest popup window that Robolectric tracks
 * shows whether an offer opened. Its dismissal is then driven by advancing the main looper.
 */
package com.solrefen.android.offer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.settings.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfferPopupTest {
    /**
     * One day in milliseconds, used to back-date the stored times.
     */
    private static final long DAY = 86400000L;

    @Test
    public void offerShowsOverTheKeyboard16DaysAfterTheTutorialAnd2AfterTheLastClickForTenMinutes() {
        ImeFixture ime = new ImeFixture();
        LatinKeyboardView keyboard = ime.ime.getKeyboardView();
        OfferPopup offer = new OfferPopup(ime.ime); // as the keyboard service would hold it
        offer.offerFound = true; // the offer SDK's stand-in never finds one
        long now = System.currentTimeMillis();

        // Fifteen days since the tutorial is too early, so this first call must not open a popup.
        AppPreferences.setLongPref("last_tutorial_launch", now - 15 * DAY);
        offer.show2(keyboard, keyboard.getWindowToken());
        AppPreferences.setLongPref("last_tutorial_launch", now - 16 * DAY);
        // At sixteen days the tutorial rule passes, but a click marked just now blocks the offer.
        // The second call must stay hidden too, and the null check below covers both calls.
        AppPreferences.markIronSourceClicked();
        offer.show2(keyboard, keyboard.getWindowToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Moving the last click back two days clears that block, so the third call opens the
        // popup.
        AppPreferences.setLongPref("iron_source_clicked", now - 2 * DAY);
        offer.show2(keyboard, keyboard.getWindowToken());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Advancing the main looper's clock by ten minutes runs the delayed dismissal, and the
        // popup must be closed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(popup.isShowing());
    }
}
