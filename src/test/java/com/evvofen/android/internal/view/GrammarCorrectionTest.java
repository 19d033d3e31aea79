/*
 * Drives the grammar correction dialog, the underlining edit text, anonymous-user provisioning and
 * the keyboard bar's correction button against a CorrectionServer. The server is started once per
 * class on a loopback port, and its base address reaches the code under test through the
 * evvofen.ws.base system property. Each test gets a fresh activity and cleared AppController and
 * Pref singletons, then opens a dialog through open, or through barButton followed by tap. Results
 * come from a worker thread while the main looper only moves when idled, so the tests poll the
 * rendered WebView HTML with await. pick mimics tapping a mark and choosing from its popup, and
 * approved keeps what the dialog's listener received.
 */
package com.evvofen.android.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvofen.android.analytics.GingerAnalytics;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Strings;
import com.evvofen.android.internal.app.AppController;
import com.evvofen.android.internal.app.AppState;
import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.lib.ws.response.model.Correction;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.widget.GingerEditText;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.ViewIds;
import com.solrefen.android.inputmethod.suggestions.listeners.GingerClickListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import correctionserver.CorrectionServer;

/** The grammar jobs against the replacement service (stubs/correctionserver) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GrammarCorrectionTest {
    /**
     * Shared by every test in the class; created in startService and stopped in stopService.
     */
    private static HttpServer server;
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so this starts null every time and only
     * onTextApproved of a dialog made by open sets it.
     */
    private String approved;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress to build the base address.
        server = CorrectionServer.start(0);
        System.setProperty("evvofen.ws.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        server.stop(0);
        // Removed after the server stops, so later classes in the same JVM do not read this
        // class's base address.
        System.clearProperty("evvofen.ws.base");
    }

    @Before
    public void setUp() throws Exception {
        // setup() moves the activity through create, start and resume, so dialogs and the edit
        // text have a live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nulls the static instance field of both classes by reflection, so objects that earlier
        // tests created are not reused in this one.
        for (Class<?> c : new Class<?>[] {AppController.class, Pref.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Opens the dialog the way the correction button does and waits until the page is not "Loading...". */
    private CorrectionDialog open(String text, boolean rephrase) {
        // The flag is static, so it is set on every open; otherwise it would keep the value from
        // the previous dialog.
        CorrectionDialog.fromSecondButton = rephrase;
        LanguageSettings settings = new LanguageSettings();
        settings.setCode("key");
        CorrectionDialog dialog = new CorrectionDialog(activity, settings, text, new CorrectionListener() {
            public void onTextApproved(String text) { approved = text; }
            public void onFinished() { }
        });
        dialog.show();
        // A single idle is not enough because the answer arrives from another thread, so await
        // keeps idling until the loading text is gone.
        await(() -> !page(dialog).contains("Loading..."));
        return dialog;
    }

    private static String page(CorrectionDialog dialog) {
        // Reads the HTML most recently passed to loadDataWithBaseURL through the WebView shadow,
        // that is, the page as last rendered.
        return shadowOf((WebView) dialog.findViewById(IdRes.correctionsWebView)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the word's mark in the page and picks the alternative from its popup. */
    private static void pick(CorrectionDialog dialog, int index, String alternative) {
        WebView web = (WebView) dialog.findViewById(IdRes.correctionsWebView);
        // The page gives the n-th mark a link named correction_index_<n>_end (the tests check
        // those hrefs), so sending that URL to the client acts as a tap on the mark; index 1 gives
        // correction_index_1_end.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "correction_index_" + index + "_end");
        // Runs the posted work that opens the popup window before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.ITEM_CONTAINER);
        View item = null;
        // Checks every row and keeps the last one whose ITEM_TEXT equals the alternative; rows
        // without that view are skipped, and assertNotNull fails the test when nothing matches.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = (TextView) items.getChildAt(i).findViewById(IdRes.ITEM_TEXT);
            if (label != null && label.getText().toString().equals(alternative)) item = items.getChildAt(i);
        }
        assertNotNull(item);
        item.performClick();
    }

    /** The keyboard's bar button once the field holds the text (the bar reads the field when input starts). */
    private static View barButton(ImeFixture fx, String text) {
        fx.field.setText(text);
        // Passing the IME's current EditorInfo with restarting true restarts input on the same
        // field, so the bar sees the text just set.
        fx.ime.onStartInputView(fx.ime.getCurrentInputEditorInfo(), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button's repeat-tap guard
        // The candidate view is a private field of the IME, so it is read through
        // ReflectionHelpers; the action button sits inside it.
        return ((View) ReflectionHelpers.getField(fx.ime, "candidateView")).findViewById(ViewIds.actionButton);
    }

    /** Taps the bar's correction button and waits for the dialog's page. */
    private static CorrectionDialog tap(View button) {
        // Requires both visibility and the correction listener, so the test fails here if the bar
        // still offers another action, as it does for an empty field.
        assertTrue(button.isShown() && shadowOf(button).getOnClickListener() instanceof GingerClickListener);
        button.performClick();
        // The click has just shown the dialog, so the latest dialog is that one; the cast fails if
        // some other dialog came up.
        CorrectionDialog dialog = (CorrectionDialog) ShadowDialog.getLatestDialog();
        await(() -> !page(dialog).contains("Loading..."));
        return dialog;
    }

    /** Whether the analytics stand-in holds a hit matching the pattern (the dialog logs from its worker). */
    private static boolean logged(Tracker tracker, String pattern) {
        // Hits are added from the dialog's worker thread, so reading them takes the tracker's
        // lock, which is the same lock the last test holds while clearing.
        synchronized (tracker) {
            return tracker.hits.stream().anyMatch(h -> h.matches(pattern));
        }
    }

    private static void await(BooleanSupplier done) {
        // Polls for at most 30 real seconds. Each round advances the main looper's clock by 50 ms
        // so delayed posts run, then sleeps 20 ms so worker threads can progress; running out of
        // time fails the test with "timed out".
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // An interrupt becomes a test failure instead of being ignored.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void correctionMarksMistakesOffersAlternativesAndApprovesTheCorrectedText() {
        CorrectionDialog dialog = open("Ths is a tset", false);
        // Marks are numbered in text order: "Ths" gets index 0 and "tset" gets index 1.
        assertTrue(page(dialog).contains("correction_index_0_end\">Ths<"));
        assertTrue(page(dialog).contains("correction_index_1_end\">tset<"));
        Button positive = (Button) dialog.findViewById(IdRes.positiveButton);
        assertTrue(positive.isEnabled() && positive.getVisibility() == View.VISIBLE);

        // Only the mark at index 1 gets a pick; "Ths" keeps its original spelling, so the approved
        // text is "Ths is a test".
        pick(dialog, 1, "test");
        positive.performClick();
        assertEquals("Ths is a test", approved);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rephraseOffersEachSentenceRebuilt() {
        CorrectionDialog dialog = open("Ths is a tset. I am here.", true);
        Correction[] corrections = dialog.controller.webCorrectionsLoader.getResponse().corrections;
        assertEquals("This is a test", corrections[0].suggestions[0].text);
        assertEquals("I'm here", corrections[1].suggestions[0].text);
        assertEquals("I am here", corrections[1].text);
    }

    @Test
    public void rephraseAfterTwoSpacesReplacesThatSentence() {
        CorrectionDialog dialog = open("Ths is a tset.  I am here.", true);
        WebView web = (WebView) dialog.findViewById(IdRes.correctionsWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "correction_index_1_end");
        shadowOf(Looper.getMainLooper()).idle();
        // In rephrase mode the mark opens a dialog with a list, not the popup that pick searches.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(IdRes.suggestionsList);
        assertEquals("I'm here", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        dialog.findViewById(IdRes.positiveButton).performClick();
        assertEquals("Ths is a tset.  I'm here.", approved);
    }

    @Test
    public void editTextUnderlinesMisspeltWordsAndItsPopupReplacesOne() {
        GingerEditText edit = new GingerEditText(activity, null);
        activity.setContentView(edit);
        edit.append("Ths is a tset.");
        // The spelling check runs asynchronously; two clickable spans means one for each misspelt
        // word.
        await(() -> edit.getText().getSpans(0, edit.length(), ClickableSpan.class).length == 2);

        // Exact 480 by 200 specs give the view a size, so draw lays out and paints the text with
        // its underlines.
        edit.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 480, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888));
        edit.draw(canvas);
        int underlines = 0;
        for (int i = 0; i < shadowOf(canvas).getLinePaintHistoryCount(); i++)
            if (shadowOf(canvas).getDrawnLine(i).paint.getColor() == 0x88FF0000) underlines++;
        assertEquals(2, underlines);

        // The span at offset 0 covers "Ths"; the dialog it opens appears after a delay, so the
        // looper is advanced by 200 ms.
        edit.getText().getSpans(0, 1, ClickableSpan.class)[0].onClick(edit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(IdRes.suggestionList);
        assertEquals("This", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // Only the clicked word changes; "tset" stays as it was.
        assertEquals("This is a tset.", edit.getText().toString());
    }

    @Test
    public void anonymousUserIsStoredAndTheAppProvisioned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppController.init2(app);
        LanguageSettings settings = new LanguageSettings();
        settings.setCode("key");
        AppController.getInstance().createAnonymousUser(settings);
        // Mode 0 is MODE_PRIVATE; the 0 default for appState keeps the wait going until
        // provisioning has been stored.
        SharedPreferences prefs = app.getSharedPreferences("GSCS_PREFS", 0);
        await(() -> prefs.getInt("appState", 0) == AppState.Provisioned.getValue());
        // The empty default makes a missing id fail startsWith instead of throwing.
        assertTrue(prefs.getString("gingerUserId", "").startsWith("anonymous-"));
    }

    @Test
    public void incomingCallClosesTheDialog() {
        CorrectionDialog dialog = open("Ths is a tset", false);
        // Calls onReceive directly with a ringing PHONE_STATE intent, so no registered receiver or
        // broadcast delivery is involved.
        new IncomingCallReciever().onReceive(activity, new Intent("android.intent.action.PHONE_STATE")
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serviceErrorShowsInThePage() {
        CorrectionDialog dialog = open("", false);
        assertTrue(page(dialog).contains(activity.getString(Strings.serverError)));
    }

    @Test
    public void offlineDeviceShowsNoInternetInThePage() {
        // With no active network info the device looks offline, and the page is expected to show
        // the no-internet text instead of marks.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(page(open("Ths is a tset", false)).contains(activity.getString(Strings.noInternetConnection)));
    }

    @Test
    public void analyticsEventsReachTheTracker() {
        GingerAnalytics.getInstance(activity).sendEvent("Ginger", "ButtonGingerIt", "tag", null);
        // The hit string joins category, action, label and value with slashes after "event:", and
        // the null value appears as "null".
        assertTrue(GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0").hits.contains("event:Ginger/ButtonGingerIt/tag/null"));
    }

    @Test
    public void keyboardBarCorrectsTheFieldInEnglish() {
        ImeFixture fx = new ImeFixture();
        AppPreferences.getPreferences().edit().putInt("ginger_desc_shown", 2).commit(); // explanation seen
        View button = ((View) ReflectionHelpers.getField(fx.ime, "candidateView")).findViewById(ViewIds.actionButton);
        // With the field still empty, the bar's action button does not carry the correction
        // listener.
        assertFalse(shadowOf(button).getOnClickListener() instanceof GingerClickListener); // empty field

        CorrectionDialog dialog = tap(barButton(fx, "Ths is a tset of the keybord"));
        for (String word : new String[] {"0_end\">Ths<", "1_end\">tset<", "2_end\">keybord<"})
            assertTrue(page(dialog).contains(word));
        pick(dialog, 2, "keyboard"); // a picked word leaves the page, so the last first
        pick(dialog, 1, "test");
        dialog.findViewById(IdRes.positiveButton).performClick();
        // Lets the approved text reach the field through the input connection before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // "Ths" was never picked, so it stays.
        assertEquals("Ths is a test of the keyboard", fx.field.getText().toString());

        // The same fixture is reused with a correct sentence, so the second dialog's page shows
        // the no-mistakes text.
        assertTrue(page(tap(barButton(fx, "the cat sat on the mat"))).contains(activity.getString(Strings.noMistakes)));
    }

    @Test
    public void keyboardCorrectionsSendOneAnonymousUserAndTheDialogEvents() {
        ImeFixture fx = new ImeFixture();
        AppPreferences.getPreferences().edit().putInt("ginger_desc_shown", 2).commit(); // explanation seen
        Tracker tracker = GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0");
        // Cleared under the lock because a worker thread may still be adding hits.
        synchronized (tracker) {
            tracker.hits.clear();
        }
        // The server's request log is static, so it is cleared to count only this test's requests.
        CorrectionServer.requests.clear();
        // Cancelling with the negative button ends the review, which produces the timing hits
        // waited for next.
        tap(barButton(fx, "Ths is a tset")).findViewById(IdRes.negativeButton).performClick();
        // Waits both for a stored user id and for the server timing that reports one sentence;
        // \\d+ accepts any duration.
        await(() -> Pref.getInstance().hasUserId() && logged(tracker, "timing:Keyboard/\\d+/ServerConnection/SentenceCount_1"));
        assertTrue(logged(tracker, "timing:Keyboard/\\d+/ReviewMode/null"));
        // The second correction must reuse the stored anonymous user, which is why exactly one
        // CreateAnonymousUser request is expected below.
        tap(barButton(fx, "Ths is a tset"));

        // Copied before streaming because server threads may still be appending.
        List<String> requests = new ArrayList<>(CorrectionServer.requests);
        assertEquals(1, requests.stream().filter(r -> r.contains("CreateAnonymousUser")).count());
        String last = requests.get(requests.size() - 1);
        assertTrue(Pref.getInstance().getUserId().startsWith("anonymous-"));
        // The last request is the second correction, and it must carry the stored id as
        // userIdentifier; the request text is the failure message.
        assertTrue(last, last.contains("CorrectTheUserText") && last.contains("userIdentifier=" + Pref.getInstance().getUserId()));
    }
}
