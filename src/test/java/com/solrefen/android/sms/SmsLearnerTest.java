package com.solrefen.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.trie.EditableTrieModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** SMS learning as the app starts it (AItypeApp, whose engine start ends in applyLocale). */
@RunWith(RobolectricTestRunner.class)
public class SmsLearnerTest {
    /** The phone's SMS store: message n has _id n; a query gives the messages after the id asked for. */
    public static final class SmsProvider extends ContentProvider {
        final List<String> bodies = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body", "_id"});
            for (int id = Integer.parseInt(args[0]) + 1; id <= bodies.size(); id++) {
                cursor.addRow(new Object[] {bodies.get(id - 1), id});
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            Uri row = Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(Callable<Boolean> condition, boolean idle) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    private void receive(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    private static int count(String word) {
        EditableTrieModel model = UserLanguageManager.getInstance().getModel();
        int index = model.getEditableLetters().findWord(word);
        return index == -1 ? 0 : model.getEditableWords().getWeight(model.getEditableLetters().getLink(index));
    }

    /** Types text into a field with the keyboard; gives the keyboard's suggestion strip. */
    private AItypeCandidateView typeWithKeyboard(String text) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(field);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ViewGroup input = (ViewGroup) ime.onCreateInputView();
        root.addView(input);
        activity.setContentView(root);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        for (char c : text.toCharArray()) {
            LatinKeyboardView view = ime.getKeyboardView();
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                AItypeKey key = (AItypeKey) k;
                if (key.keyCode == c) {
                    long now = SystemClock.uptimeMillis();
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent event = MotionEvent.obtain(now, now, action, view.getPaddingLeft() + key.x + key.keyWidth / 2,
                                view.getPaddingTop() + key.y + key.keyHeight / 2, 0);
                        view.onTouchEvent(event);
                        event.recycle();
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                }
            }
        }
        return (AItypeCandidateView) input.getChildAt(0);
    }

    @Test
    public void messagesAreLearnedAtStartAndEachNewOneAtOnce() throws Exception {
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        receive("Meet me at the zorblax tonight");
        AppPreferences.markMyTypeCleaned(); // an earlier start did the due clean-up instead of learning
        await(() -> UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady(), false);
        Locale locale = AItypeApp.resolveLocale(app);

        await(() -> AppPreferences.getLastSmsRead(locale) == 1, true); // the engine's start ends in applyLocale
        int learned = count("zorblax");
        assertTrue(learned > 0);

        receive("quibbleton is ready");

        assertTrue(count("quibbleton") > 0); // learned within the observer's call
        assertEquals(learned, count("zorblax")); // the first message is not read again
        assertEquals(2, AppPreferences.getLastSmsRead(locale));

        AItypeCandidateView strip = typeWithKeyboard("at the zor");
        await(() -> !strip.getSuggestions().isEmpty() && strip.getSuggestions().getWord(0).equals("zorblax"), true); // the keyboard suggests it first
    }
}
