package com.solrefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.TypingStatistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    @Test
    public void countsLoadedAtAppStartAreWrittenTenSecondsAfterInputFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        activity.addContentView(ime.onCreateInputView(), new android.view.ViewGroup.LayoutParams(-1, -2));
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        UsageStats.recordUndo(); // as TextContextManager.undo counts it (LatinIME keeps no undo history yet)

        ime.onFinishInput();
        assertEquals(0, (int) AppPreferences.getCountMap().get(TypingStatistic.UNDO_COUNT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, (int) AppPreferences.getCountMap().get(TypingStatistic.UNDO_COUNT));
    }
}
