package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Activation: the boot receiver, and the wizard steps as the input method manager reports them. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);

    @Before
    public void installKeyboard() throws Exception {
        Field instance = InputMethodHelper.class.getDeclaredField("instance"), manager = InputMethodHelper.class.getDeclaredField("manager");
        instance.setAccessible(true);
        manager.setAccessible(true);
        manager.set(instance.get(null), null); // the process-wide helper starts afresh
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(Collections.singletonList(ours));
        setDefault("com.android.latin/.LatinIME");
    }

    private void setDefault(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    @Test
    public void bootEndsTheProcessUnlessTheKeyboardIsDefault() {
        new LauncherIconVisibilityManager().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        setDefault(ours.getId());
        new LauncherIconVisibilityManager().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
