package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Activation: the launcher's wizard as the input method manager reports each step, its reminder, the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);

    @Before
    public void installKeyboard() throws Exception {
        Field instance = InputMethodHelper.class.getDeclaredField("instance"), manager = InputMethodHelper.class.getDeclaredField("manager");
        instance.setAccessible(true);
        manager.setAccessible(true);
        manager.set(instance.get(null), null); // the process-wide helper starts afresh
        imm().setInputMethodInfoList(Collections.singletonList(ours));
        setDefault("com.android.latin/.LatinIME");
    }

    private org.robolectric.shadows.ShadowInputMethodManager imm() {
        return shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    private void setDefault(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    @Test
    public void theLauncherLeadsThroughEnableDefaultLanguagesAndDone() {
        AItypeMainWindow main = Robolectric.buildActivity(AItypeMainWindow.class).setup().get();
        Intent toWizard = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivationWizard wizard = Robolectric.buildActivity(ActivationWizard.class, toWizard).setup().get();
        wizard.updateStep();
        assertEquals(0, wizard.stepAnimator.getDisplayedChild());

        wizard.findViewById(ViewIds.enableStep).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        imm().setEnabledInputMethodInfoList(Collections.singletonList(ours));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the poll sees it enabled and brings the wizard back
        assertEquals(ActivationWizard.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        wizard.updateStep();
        assertEquals(1, wizard.stepAnimator.getDisplayedChild());

        setDefault(ours.getId());
        wizard.updateStep();
        assertEquals(2, wizard.stepAnimator.getDisplayedChild());
        wizard.findViewById(ViewIds.themeStep).performClick();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof LanguageListFragment);
        wizard.onBackPressed();
        wizard.findViewById(ViewIds.doneButton).performClick();
        assertEquals(4, wizard.stepAnimator.getDisplayedChild()); // a new install: no theme was stored before
        assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra("Active", false));
    }

    @Test
    public void theLanguageStepKeepsItsSearchWhenTheWizardIsRecreated() {
        ActivityController<ActivationWizard> wizard = Robolectric.buildActivity(ActivationWizard.class).setup();
        wizard.get().findViewById(ViewIds.themeStep).performClick();
        wizard.recreate();
        View list = wizard.get().getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer).getView();
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.search_container).getVisibility());
    }

    @Test
    public void leavingTheWizardUnfinishedPostsAReminderThatOpensTheMainWindow() {
        ActivityController<ActivationWizard> wizard = Robolectric.buildActivity(ActivationWizard.class).setup();
        wizard.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(StringIds.notEnabledNotificationTitle), shadowOf(reminder).getContentTitle());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(AItypeMainWindow.class.getName(), tap.getComponent().getClassName());
        wizard.resume(); // back in the wizard, the reminder goes
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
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
