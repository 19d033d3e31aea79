package com.solrefen.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogcatLoggerTest {
    @Test
    public void engineMessagesGoToLogcatUnderTheClientTagWithTheThreadName() {
        LogcatLogger logger = new LogcatLogger(RuntimeEnvironment.getApplication());
        assertFalse(logger.isLoggable()); // a release version name keeps debug logging off

        logger.warn("server slow");
        logger.verbose("ping");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("KeyboardClient");
        String thread = Thread.currentThread().getName();
        assertEquals(2, items.size());
        assertEquals(Log.ERROR, items.get(0).type);
        assertEquals(thread + "||server slow", items.get(0).msg);
        assertEquals(Log.DEBUG, items.get(1).type);
        assertEquals(thread + "||ping", items.get(1).msg);
    }
}
