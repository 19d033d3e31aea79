/*
 * Test helper that blocks until AppPreferences no longer reports the user-model cleanup as due,
 * idling the main looper so that the engine start's posted last step can run.
 */
package com.solrefen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrefen.android.settings.preferences.AppPreferences;

/**
 * Lets the engine the app starts in the background finish within the test that started it, so its
 * last step (ApiInitTask.onPostExecute: the first user-model cleanup) runs into no later test.
 */
public final class EngineStart {
    public static void await() throws InterruptedException {
        // Checks every 20 ms for up to 10 seconds; it returns at once when no cleanup is due and
        // fails with the timeout message otherwise.
        for (long end = System.currentTimeMillis() + 10000; AppPreferences.isMyTypeCleanupDue(); Thread.sleep(20)) {
            assertTrue("engine start timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
