/*
 * Checks that the undo count that UsageStats collects reaches AppPreferences only after a delay
 * once input finishes. Right after onFinishInput the stored count is still 0, and after the main
 * looper is advanced ten seconds it is 1.
 */
package com.solrefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.TypingStatistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    @Test
    public void countsLoadedAtAppStartAreWrittenTenSecondsAfterInputFinish() {
        ImeFixture keyboard = new ImeFixture();
        UsageStats.recordUndo(); // as TextContextManager.undo counts it (LatinIME keeps no undo history yet)

        keyboard.ime.onFinishInput();
        assertEquals(0, (int) AppPreferences.getCountMap().get(TypingStatistic.UNDO_COUNT));
        // Advancing the looper's clock runs the delayed write without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, (int) AppPreferences.getCountMap().get(TypingStatistic.UNDO_COUNT));
    }
}
