/*
 * Builds a LatinIME service and an activity whose content is a text field above the service's
 * input view. It then makes the service the default input method and starts input on the field, so
 * tests meet the keyboard as the system would show it. The final fields are set in declaration
 * order before the constructor body runs, because each one uses the one before it. type turns
 * characters into touch events on the matching keys, and set writes preferences the way the
 * settings screen does.
 */
package com.solrefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.tablet.AItypeKey;

import org.robolectric.Robolectric;

/** The keyboard service as the system starts it, shown under a text field of an activity. */
public final class ImeFixture {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final EditText field = new EditText(activity);
    public final LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
    /**
     * The input view is cast to ViewGroup so it can be added to the layout next to the field.
     */
    public final ViewGroup input = (ViewGroup) ime.onCreateInputView();

    public ImeFixture() {
        // Plain text field with no IME options.
        this(InputType.TYPE_CLASS_TEXT, 0);
    }

    /** Shown for a field of the given type and action. */
    public ImeFixture(int inputType, int imeOptions) {
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(input);
        activity.setContentView(root);
        // This keyboard is the device's default one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                activity.getPackageName() + "/" + LatinIME.class.getName());
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Runs the layout and show work that these calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a setting (a flag or a text) as the settings screen does. */
    public static void set(String key, Object value) {
        // Every value that is not a Boolean is cast to String, so any other type throws
        // ClassCastException; commit writes synchronously.
        if (value instanceof Boolean) {
            AppPreferences.getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            AppPreferences.getPreferences().edit().putString(key, (String) value).commit();
        }
    }

    /** Taps the keys of the text on the shown keyboard. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            // The keyboard view is read again for each character, so a press that changes the
            // shown keyboard is seen by the next lookup.
            LatinKeyboardView view = ime.getKeyboardView();
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                AItypeKey key = (AItypeKey) k;
                // Keys are matched by keyCode equal to the character; a character with no key is
                // skipped without any error.
                if (key.keyCode == c) {
                    SystemClock.sleep(50); // taps lie apart, as PointerTracker drops a down within 40 ms as noise
                    long now = SystemClock.uptimeMillis();
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        // Touches the key's centre, shifted by the view's padding: a key at x 40
                        // with width 80 and left padding 0 is touched at x 80. Down and up share
                        // one timestamp.
                        MotionEvent event = MotionEvent.obtain(now, now, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                                view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
                        view.onTouchEvent(event);
                        event.recycle();
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    // Stops at the first matching key, so each character is typed once.
                    break;
                }
            }
        }
    }
}
