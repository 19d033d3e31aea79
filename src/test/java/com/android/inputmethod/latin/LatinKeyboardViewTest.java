/*
 * Checks the keyboard view by itself, outside the service: showQwerty inflates the themed layout
 * in an activity, gives it a qwerty keyboard and a listener that records each typed code, and
 * touch sends events whose times the test controls directly.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.solrefen.android.R;
import com.solrefen.android.keyboardtheme.KeyboardViewFactory;
import com.solrefen.android.keyboardtheme.NoOpActionListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.AItypeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LatinKeyboardViewTest {
    /**
     * Collects the codes the listener receives, in order.
     */
    private final List<Integer> typed = new ArrayList<>();

    /** The keyboard of a theme layout, inflated as ThemeInflater does, showing kbd_qwerty. */
    private LatinKeyboardView showQwerty(Activity activity) {
        AppPreferences.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // The view factory must be set on the cloned inflater and given the activity before
        // inflating, or the layout's views are not built through it.
        inflater.setFactory(KeyboardViewFactory.getInstance());
        KeyboardViewFactory.setContext(activity);
        LatinKeyboardView view = (LatinKeyboardView) inflater.inflate(R.layout.first_theme_layout, null);
        view.initialize();
        activity.setContentView(view);
        view.setKeyboard(new KeyboardLayout(activity, R.xml.kbd_qwerty, Locale.ENGLISH, false, view.getKeyboardTheme()));
        view.setListener(new NoOpActionListener() {
            @Override
            public void onTextInput(int code, char[] near, int x, int y) {
                typed.add(code);
            }
        });
        // The looper is drained so the view's layout is done before touches are sent.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(LatinKeyboardView view, int action, AItypeKey key, long time) {
        // The down time is fixed at 10000 and the caller passes the event time, so a tap's length
        // and the gap between taps are set by the test, not by the clock.
        MotionEvent event = MotionEvent.obtain(10000, time, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static AItypeKey key(LatinKeyboardView view, char code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (((AItypeKey) key).keyCode == code) {
                return (AItypeKey) key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void aTapTypesTheKeyAndALongPressOpensItsPopupKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatinKeyboardView view = showQwerty(activity);

        AItypeKey h = key(view, 'h');
        touch(view, MotionEvent.ACTION_DOWN, h, 10000);
        // The up comes 50 ms after the down, a plain tap.
        touch(view, MotionEvent.ACTION_UP, h, 10050);
        assertEquals(List.of((int) 'h'), typed);

        AItypeKey e = key(view, 'e');
        // This down comes 10 s after the earlier tap, well clear of it. No popup shows at first,
        // and after two seconds of looper time the long press opens one.
        touch(view, MotionEvent.ACTION_DOWN, e, 20000);
        assertFalse(view.isMiniKeyboardShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isMiniKeyboardShown());
        // The popup keyboard for 'e' holds five keys.
        assertEquals(5, view.miniKeyboardView.getKeyboard().getKeys().size());
    }
}
