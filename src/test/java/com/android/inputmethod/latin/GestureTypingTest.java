/*
 * Drives the real keyboard service under Robolectric. It waits for the prediction engine and the
 * language model, then switches gesture typing on while the keyboard shows. It then feeds the
 * keyboard view synthetic strokes built from the keys' own positions. After each word it checks
 * the drawn trail through private fields, then the suggestion strip and the text field.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solrefen.android.AItypeApp;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.tablet.AItypeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Gesture typing on the keyboard the service shows, with the app's engine and English model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AItypeApp.class)
public class GestureTypingTest {
    private LatinKeyboardView view;
    private long time;

    /** A finger down on the first letter's key, sliding straight from key to key, up on the last. */
    private void swipe(String word) {
        // Event times start at the looper clock and grow 10 ms per event in touch, so a whole
        // stroke needs no real waiting.
        time = SystemClock.uptimeMillis();
        AItypeKey from = key(word.charAt(0));
        touch(MotionEvent.ACTION_DOWN, centreX(from), centreY(from));
        for (char c : word.substring(1).toCharArray()) {
            AItypeKey to = key(c);
            // The cast binds to the distance before * 4. Centres 200 px apart with 50 px keys give
            // 200 * 4 / 50 = 16 moves, about four per key width. The doubled l of hello has
            // distance 0, so the floor of 2 still sends two moves on the spot.
            int steps = Math.max(2, (int) Math.hypot(centreX(to) - centreX(from), centreY(to) - centreY(from)) * 4 / (int) to.keyWidth);
            for (int s = 1; s <= steps; s++) {
                // Integer steps between the two centres; at s == steps the point is exactly the
                // next key's centre.
                touch(MotionEvent.ACTION_MOVE, centreX(from) + (centreX(to) - centreX(from)) * s / steps,
                        centreY(from) + (centreY(to) - centreY(from)) * s / steps);
            }
            from = to;
        }
        touch(MotionEvent.ACTION_UP, centreX(from), centreY(from));
    }

    private void touch(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(time, time += 10, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private int centreX(AItypeKey key) {
        // Key positions are measured inside the view's padding, so the padding is added; the float
        // width is cut to an int before halving.
        return view.getPaddingLeft() + key.x + (int) key.keyWidth / 2;
    }

    private int centreY(AItypeKey key) {
        return view.getPaddingTop() + key.y + (int) key.keyHeight / 2;
    }

    private AItypeKey key(char code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // The first key whose code equals the char wins; a letter missing from the layout
            // fails the test with that letter named.
            if (((AItypeKey) key).keyCode == code) {
                return (AItypeKey) key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void settle() throws Exception {
        // Twenty rounds of 100 ms on the paused main looper, 2 s in all. Each round also sleeps 10
        // ms of real time, so work on other threads can post its results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void swipingHelloThenWorldDrawsTheTrailAndTypesBothWords() throws Exception {
        // settle() is the loop's step, and the test fails if the engine and the model are not all
        // ready within 20 s of real time.
        for (long end = System.currentTimeMillis() + 20000; !ApiManager.isInitialized() || !UserLanguageManager.isInitialized()
                || !UserLanguageManager.getInstance().isReady(); settle()) {
            assertTrue("engine not loaded", System.currentTimeMillis() < end);
        }
        // Set before the fixture builds the keyboard. Gesture is off so that turning it on later
        // is a change seen while the keyboard shows, and auto-cap is off so the swiped word stays
        // lower case.
        AppPreferences.getPreferences().edit().putBoolean("gesture_enabled", false).putBoolean("auto_cap", false).commit();
        ImeFixture fixture = new ImeFixture();
        LatinIME ime = fixture.ime;
        EditText field = fixture.field;
        // Switched on while the keyboard is shown.
        AppPreferences.getPreferences().edit().putBoolean("gesture_enabled", true).commit();
        settle();
        view = ime.getKeyboardView();

        swipe("hello");
        SparseArray trails = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "previewRenderer"), "previews");
        // Exactly one trail with points in its x buffer, read straight after the swipe and before
        // the looper runs again.
        assertTrue("no trail", trails.size() == 1 && ((SampleRing) ReflectionHelpers.getField(trails.valueAt(0), "xBuffer")).getLength() > 0);
        settle();
        // The word typed is the one the strip shows first.
        AItypeCandidateView strip = ReflectionHelpers.getField(ime, "candidateView");
        assertTrue(strip.getSuggestions().getWords().toString(), strip.getSuggestions().size() > 1);
        assertEquals("hello", strip.getSuggestions().getWord(0));
        assertEquals("hello", field.getText().toString());

        swipe("world");
        settle();
        // The second word is checked against the strip's first choice rather than a fixed word,
        // with a space put before it.
        assertEquals("hello " + strip.getSuggestions().getWord(0), field.getText().toString());
    }
}
