package com.solrefen.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;

import java.time.Duration;

import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The theme gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }


    @Test
    public void showsTheBuiltInThemesAndAppliesTheOneTappedToTheRunningKeyboard() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // previews load in step
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ime.onCreateInputView();
        String runningTheme = ime.getKeyboardView().getKeyboardTheme().getKeyboardName();
        ActivityController<ThemeGalleryActivity> gallery = Robolectric.buildActivity(ThemeGalleryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AItypeGallery themes = (AItypeGallery) gallery.get().findViewById(ViewIds.theme_gallery);
        assertEquals(10, themes.getChildCount());
        assertEquals(AppPreferences.getKeyboardLayout(gallery.get()), themes.getSelectedIndex());
        TextView preview = (TextView) themes.getChildAt(8).findViewById(ViewIds.theme_preview_text);
        assertTrue(preview.getText().length() > 0 && preview.getCompoundDrawables()[1] != null);

        gallery.get().findViewById(ViewIds.theme_gallery_more_themes).performClick(); // more themes: the store's search
        assertTrue(shadowOf(gallery.get()).getNextStartedActivity().getDataString().startsWith("market://search?q="));
        tap(themes, themes.getChildAt(8).getRight() / 2); // the visible part of the one before the last
        assertEquals(8, themes.getSelectedIndex());
        gallery.get().findViewById(ViewIds.theme_gallery_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, AppPreferences.getKeyboardLayout(gallery.get()));
        assertTrue(gallery.get().isFinishing());
        assertTrue(!ime.getKeyboardView().getKeyboardTheme().getKeyboardName().equals(runningTheme));
    }

    private static void tap(AItypeGallery view, int x) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap is told once no second one follows
    }
}
