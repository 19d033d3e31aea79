/*
 * Drives the app's SMS learning end to end under Robolectric. A fake SMS content provider stands
 * in for the phone's store, and messages are inserted through the app's own content resolver. Each
 * test first waits for the user model to become ready off the main thread. It then idles the main
 * looper until the per-locale last-read id in AppPreferences reaches the expected message, because
 * the start's final step runs there. Word weights read from the shared editable trie show whether
 * a word was learned, and whether it was learned twice.
 */
package com.solrefen.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.solrefen.android.AItypeApp;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.inputmethod.suggestions.AItypeCandidateView;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.language.model.UserLanguageManager;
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
        /**
         * Message bodies in arrival order: index i holds the message with _id i+1, so the list
         * size is also the newest id.
         */
        final List<String> bodies = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body", "_id"});
            // Starts one past the id in args[0], so args must hold a numeric id. Asking for 1 with
            // three messages yields ids 2 and 3, and asking for the newest id yields an empty
            // cursor. The uri, columns, selection and sort order are ignored.
            for (int id = Integer.parseInt(args[0]) + 1; id <= bodies.size(); id++) {
                cursor.addRow(new Object[] {bodies.get(id - 1), id});
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            Uri row = Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
            // Notifying the row's uri is what wakes a content observer on the SMS uri; without it,
            // a message received after start would only be seen by a later scan.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition every 20 ms for up to 10 seconds and fails with "timed out" after that.
     * With idle set, each round also advances the main looper by 100 ms so posted work can run;
     * without it, only background threads can make the condition true.
     */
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
        // findWord gives a letter-trie index or -1, and the weight is read through that node's
        // link into the words table. An unknown word counts as 0, so a count above 0 means the
        // word was learned.
        return index == -1 ? 0 : model.getEditableWords().getWeight(model.getEditableLetters().getLink(index));
    }

    @Test
    public void messagesAreLearnedAtStartAndEachNewOneAtOnce() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        receive("Meet me at the zorblax tonight");
        AppPreferences.markMyTypeCleaned(); // an earlier start did the due clean-up instead of learning
        // the user model loads off the main thread; the engine start's last step waits on the main looper
        await(() -> UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady(), false);
        Locale locale = AItypeApp.resolveLocale(app);

        await(() -> AppPreferences.getLastSmsRead(locale) == 1, true); // the engine's start ends in applyLocale
        // The weight is kept so that later checks can show the message was not learned a second
        // time.
        int learned = count("zorblax");
        assertTrue(learned > 0);

        receive("quibbleton is ready");

        assertTrue(count("quibbleton") > 0); // learned within the observer's call
        assertEquals(learned, count("zorblax")); // the first message is not read again
        assertEquals(2, AppPreferences.getLastSmsRead(locale));

        ImeFixture keyboard = new ImeFixture();
        keyboard.type("the zor");
        // The first child of the fixture's input view is cast to the candidate strip, so the
        // learned word must reach the suggestions the user sees.
        AItypeCandidateView strip = (AItypeCandidateView) keyboard.input.getChildAt(0);
        await(() -> !strip.getSuggestions().isEmpty() && strip.getSuggestions().getWord(0).equals("zorblax"), true); // the keyboard suggests it first
    }

    @Test
    public void aMessageWithoutABodyIsPassedOverAndTheNextOneLearned() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // A message with a null body is stored as message 1, so the scan must skip it and still
        // move the last-read id on to 2.
        receive(null);
        receive("Meet me at the zorblax tonight");
        AppPreferences.markMyTypeCleaned();
        await(() -> UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady(), false);
        await(() -> AppPreferences.getLastSmsRead(AItypeApp.resolveLocale(app)) == 2, true);
        assertTrue(count("zorblax") > 0);
    }

    @Test
    public void theKeyboardsIdleExpiryDoesNotLearnTheMessagesAgainAndAWordAfterAnEmojiIsWhole() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // The emoji is a surrogate pair; a count of 0 for the stem without its last letter shows
        // the word after it is taken whole.
        receive("I love \uD83D\uDE00 glimmerfaxes");
        AppPreferences.markMyTypeCleaned();
        await(() -> UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady(), false);
        await(() -> AppPreferences.getLastSmsRead(AItypeApp.resolveLocale(app)) == 1, true); // read as the app starts it (en_US)
        int learned = count("glimmerfaxes");
        assertTrue(learned > 0);
        assertEquals(0, count("glimmerfaxe"));

        ImeFixture keyboard = new ImeFixture();
        keyboard.type("the cat ");
        keyboard.ime.onFinishInput();
        Locale input = keyboard.ime.getInputLocale(); // en: the keyboard's language
        // The sync time is captured before idling so the wait below can tell when the expiry has
        // saved again.
        long synced = AppPreferences.getLastSyncUserLanguage(input);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31)); // saved after a minute, resources expire 30 minutes later
        await(() -> AppPreferences.getLastSyncUserLanguage(input) != synced, true); // the expiry's scan has run
        // An unchanged weight means the expiry's scan started from the stored last-read id and did
        // not read message 1 again.
        assertEquals(learned, count("glimmerfaxes"));
    }
}
