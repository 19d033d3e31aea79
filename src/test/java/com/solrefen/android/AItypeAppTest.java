/*
 * Checks what the application stores on its first start in a Robolectric run, where the app is
 * created again before each test; after each test EngineStart.await lets the background engine
 * start finish, so it cannot act during a later test.
 */
package com.solrefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solrefen.android.settings.preferences.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The app's start, as Android creates it. */
@RunWith(RobolectricTestRunner.class)
public class AItypeAppTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    @Test
    public void theFirstStartStoresItsStampUnderTheClientItMade() {
        Map<String, ?> stored = AppPreferences.getPreferences().getAll();
        assertFalse(stored.containsKey("mnullq"));
        String key = stored.keySet().stream()
                .filter(k -> k.matches("mcom\\.solrefen\\.android\\.client\\.AndroidServiceClient@\\p{XDigit}+q")).findFirst().orElse(null);
        assertEquals("rezerved", stored.get(key));
    }
}
