package com.solrefen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.language.LanguageModelTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The keyboard of the tablet edition on a tablet screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletKeyboardTest {
    private final EditorInfo info = new EditorInfo();
    private LatinIME ime;

    /** The tablet edition's keyboard, the device's default one, shown on a field as the system shows it. */
    private LatinKeyboardView startKeyboard() {
        GraphicKeyboardUtils.init(RuntimeEnvironment.getApplication(), "com.solrefen.android.tablet");
        Activity activity = Robolectric.setupActivity(Activity.class);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                activity.getPackageName() + "/" + LatinIME.class.getName());
        ime = Robolectric.buildService(LatinIME.class).create().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(activity);
        root.addView(field);
        root.addView(ime.onCreateInputView());
        activity.setContentView(root);
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        method.startInput(field.onCreateInputConnection(info), info);
        // The system has asked to show the keyboard.
        ReflectionHelpers.setField(ime, "mShowInputRequested", true);
        ime.onStartInputView(info, false);
        idle();
        return ime.getKeyboardView();
    }

    /** The keyboard stops; the keyboard heights the process keeps were the tablet screen's. */
    @After
    public void stopKeyboard() throws Exception {
        LanguageModelTest.awaitAppEngine();
        ime.onDestroy();
        ReflectionHelpers.setStaticField(GraphicKeyboardUtils.class, "portraitHeight", 0);
        ReflectionHelpers.setStaticField(GraphicKeyboardUtils.class, "landscapeHeight", 0);
    }

    /** Runs the messages and lays out the windows. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<TabletKeyboard2> panels() {
        TabletController controller = ReflectionHelpers.getField(InputController.getInstance(), "tabletController");
        return ReflectionHelpers.getField(controller, "shown");
    }

    /** Touches a handle of a panel's toolbar at the given screen points. */
    private static void drag(TabletKeyboard2 panel, int handle, int... points) {
        idle();
        View view = panel.getContentView().findViewById(handle);
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(1000, 1000 + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }

    private static AItypeKey key(TabletKeyboard keyboard, int code) {
        for (Object key : keyboard.getKeys()) {
            if (((AItypeKey) key).keyCode == code) {
                return (AItypeKey) key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void itSplitsDocksFloatsMovesKeepsItsPlacePerOrientationAndResizesItsHalves() {
        LatinKeyboardView view = startKeyboard();
        InputController switcher = InputController.getInstance();
        TabletKeyboard keyboard = (TabletKeyboard) view.getLatinKeyboard();
        float fullGap = key(keyboard, 'y').x - key(keyboard, 't').x;

        switcher.toggleDockMode(info);
        assertTrue(key(keyboard, 'y').x - key(keyboard, 't').x > 2 * fullGap);

        switcher.toggleDockMode(info);
        assertEquals(View.GONE, view.getVisibility());
        TabletKeyboard2 full = panels().get(0);
        assertTrue(full.isShowing());
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int x = full.getBounds(metrics).left;
        drag(full, ViewIds.dragHandle, 500, 400, 400, 300, 400, 300);
        assertNotEquals(x, full.getBounds(metrics).left);
        x = full.getBounds(metrics).left;
        int y = full.getBounds(metrics).top;

        RuntimeEnvironment.setQualifiers("+port");
        switcher.onTabletReset();
        assertNotEquals(x, full.getBounds(metrics).left);
        RuntimeEnvironment.setQualifiers("+land");
        switcher.onTabletReset();
        assertEquals(x, full.getBounds(metrics).left);
        assertEquals(y, full.getBounds(metrics).top);

        switcher.toggleDockMode(info);
        TabletKeyboard2 left = panels().get(0);
        TabletKeyboard2 right = panels().get(1);
        int leftWidth = left.getKeyboardView().getLatinKeyboard().getMinWidth();
        int rightWidth = right.getKeyboardView().getLatinKeyboard().getMinWidth();
        drag(left, ViewIds.resizeHandle, 400, 300, 300, 300, 300, 300);
        assertTrue(left.getKeyboardView().getLatinKeyboard().getMinWidth() < leftWidth);
        assertTrue(right.getKeyboardView().getLatinKeyboard().getMinWidth() < rightWidth);
    }

    /** Taps a key of a shown keyboard. */
    private static void tap(LatinKeyboardView view, int code) {
        AItypeKey key = key((TabletKeyboard) view.getLatinKeyboard(), code);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(1000, 1000, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                    view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void itTypesLettersSpacesAndSymbols() {
        LatinKeyboardView view = startKeyboard();
        for (char c : "hi ".toCharArray()) {
            tap(view, c);
        }
        tap(view, -2);
        tap(view, '#');
        assertEquals("Hi #", ime.getCurrentInputConnection().getTextBeforeCursor(10, 0).toString());
    }

    /** The screen turns; the system shows the keyboard again. */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        ime.onConfigurationChanged(ime.getResources().getConfiguration());
        ReflectionHelpers.setField(ime, "mShowInputRequested", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theDockKeyCyclesTheModesShowingTheirIconsARotationShowsTheModeSavedForItAndAnOpacityChangeKeepsTheKeyboard() {
        LatinKeyboardView view = startKeyboard();
        tap(view, -463);
        assertEquals(KeyboardMode.DOCKED_SPLIT_KEYBOARD, ReflectionHelpers.getField(InputController.getInstance(), "dockMode"));
        assertEquals(DrawableIds.split_keyboard, shadowOf(key((TabletKeyboard) view.getLatinKeyboard(), -463).icon).getCreatedFromResId());
        tap(view, -463);
        assertTrue(view.getVisibility() == View.GONE && panels().get(0).isShowing());
        LatinKeyboardView floating = panels().get(0).getKeyboardView();
        assertEquals(DrawableIds.full_keyboard, shadowOf(key((TabletKeyboard) floating.getLatinKeyboard(), -463).icon).getCreatedFromResId());

        // Turned to portrait, where the keyboard was left docked, and back.
        rotate("+port");
        assertTrue(view.getVisibility() == View.VISIBLE && panels().isEmpty());
        rotate("+land");
        assertTrue(view.getVisibility() == View.GONE && panels().get(0).isShowing());

        AppPreferences.getPreferences().edit().putInt("floating_background_opacity", 50).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(panels().get(0).isShowing());

        // Floating split, then docked again.
        tap(panels().get(0).getKeyboardView(), -463);
        tap(panels().get(1).getKeyboardView(), -463);
        assertTrue(view.getVisibility() == View.VISIBLE && panels().isEmpty());
        assertEquals(DrawableIds.full_keyboard, shadowOf(key((TabletKeyboard) view.getLatinKeyboard(), -463).icon).getCreatedFromResId());
    }
}
