/*
 * Exercises ThemeGalleryActivity next to a running keyboard service, and an AItypeGallery on its
 * own with a fixed-size adapter. The first test checks the gallery's items, its selection and the
 * store-search intent. It then checks that applying a tapped theme stores its index, finishes the
 * activity and changes the theme of the keyboard already running. The second drags the row and
 * checks that it stops at both ends. drag and tap feed touch events to the view and then advance
 * the main looper clock, so the gallery's delayed work runs before the assertions.
 */
package com.solrefen.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
        // The service and its input view exist before the gallery opens, so applying a theme has a
        // running keyboard to change; its current theme name is kept for the last assertion.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ime.onCreateInputView();
        String runningTheme = ime.getKeyboardView().getKeyboardTheme().getKeyboardName();
        ActivityController<ThemeGalleryActivity> gallery = Robolectric.buildActivity(ThemeGalleryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AItypeGallery themes = (AItypeGallery) gallery.get().findViewById(ViewIds.theme_gallery);
        // Ten themes, and the selected index equals the stored keyboard layout, so the stored
        // value is an index into this row.
        assertEquals(10, themes.getChildCount());
        assertEquals(AppPreferences.getKeyboardLayout(gallery.get()), themes.getSelectedIndex());
        // Child 8 is the one before the last of ten; its preview must have text and a top compound
        // drawable, index 1 being the top.
        TextView preview = (TextView) themes.getChildAt(8).findViewById(ViewIds.theme_preview_text);
        assertTrue(preview.getText().length() > 0 && preview.getCompoundDrawables()[1] != null);

        gallery.get().findViewById(ViewIds.theme_gallery_more_themes).performClick(); // more themes: the store's search
        // The click must start an activity whose data begins with the store's search URI.
        assertTrue(shadowOf(gallery.get()).getNextStartedActivity().getDataString().startsWith("market://search?q="));
        // The point is halfway from the row's left edge to child 8's right edge; it lies within
        // child 8 only while that child's left edge is at or left of it.
        tap(themes, themes.getChildAt(8).getRight() / 2); // the visible part of the one before the last
        assertEquals(8, themes.getSelectedIndex());
        gallery.get().findViewById(ViewIds.theme_gallery_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying stores the tapped index 8 as the keyboard layout and finishes the activity.
        assertEquals(8, AppPreferences.getKeyboardLayout(gallery.get()));
        assertTrue(gallery.get().isFinishing());
        assertTrue(!ime.getKeyboardView().getKeyboardTheme().getKeyboardName().equals(runningTheme));
    }

    @Test
    public void aDragScrollsTheRowAndStopsAtItsEnds() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 250 px wide holding five 100 px items, 500 px in all, so it can scroll at most 250
        // px.
        AItypeGallery row = new AItypeGallery(host, null);
        row.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d", "e"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                item.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                return item;
            }
        });
        host.setContentView(row, new ViewGroup.LayoutParams(250, 50));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving from 200 to 80 shifts the content 120 px left, so the first item's left becomes
        // -120.
        drag(row, 200, 80); // 120 to the left
        assertEquals(-120, row.getChildAt(0).getLeft());
        // A 240 px move right from -120 would put the first item at +120; the row stops it at 0.
        drag(row, 0, 240); // far to the right: back at the start, not past it
        assertEquals(0, row.getChildAt(0).getLeft());
        // A 340 px move left from 0 would put the first item at -340; the row stops it at -250,
        // where the last item spans 150 to 250.
        drag(row, 240, -100); // far to the left: the end, not past it
        assertEquals(250, row.getChildAt(4).getRight()); // the last item ends at the right edge
    }

    private static void drag(AItypeGallery view, int from, int to) {
        long start = SystemClock.uptimeMillis();
        // Down at from, moves through the midpoint and to, then up at to; for 200 to 80 the middle
        // move is at 140. y is 25, the middle of the 50 px row.
        int[][] moves = {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (int i = 0; i < moves.length; i++) {
            // Events 1000 ms apart, at 0, 1000, 2000 and 3000 ms after start.
            MotionEvent event = MotionEvent.obtain(start, start + 1000 * i, moves[i][0], moves[i][1], 25, 0); // slow: no fling
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of looper time lets any scrolling the drag posted finish before its position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(AItypeGallery view, int x) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, a zero-length press at the row's vertical middle.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap is told once no second one follows
    }
}
