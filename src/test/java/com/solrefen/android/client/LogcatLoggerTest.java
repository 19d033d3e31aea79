/*
 * Checks that LogcatLogger writes through android.util.Log under the tag KeyboardClient, with each
 * message prefixed by the calling thread's name and "||". It also checks the levels it uses: warn
 * is logged at ERROR and verbose at DEBUG.
 */
package com.solrefen.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogcatLoggerTest {
    @Test
    public void engineMessagesGoToLogcatUnderTheClientTagWithTheThreadName() {
        LogcatLogger logger = new LogcatLogger(RuntimeEnvironment.getApplication());
        assertFalse(logger.isLoggable()); // a release version name keeps debug logging off

        logger.warn("server slow");
        logger.verbose("ping");

        String thread = Thread.currentThread().getName();
        List<ShadowLog.LogItem> items = new ArrayList<>();
        // Filters by the current thread's prefix, because other threads also log under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KeyboardClient")) {
            if (item.msg.startsWith(thread + "||")) {
                items.add(item);
            }
        }
        // The app's own start logged before these two.
        int n = items.size();
        // The two new entries are the last two for this thread, at n - 2 and n - 1, whatever came
        // before them.
        assertEquals(Log.ERROR, items.get(n - 2).type);
        assertEquals(thread + "||server slow", items.get(n - 2).msg);
        assertEquals(Log.DEBUG, items.get(n - 1).type);
        assertEquals(thread + "||ping", items.get(n - 1).msg);
    }
}
