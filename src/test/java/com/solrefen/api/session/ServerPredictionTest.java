/*
 * Tests server predictions against a stub prediction server on a loopback port. start() launches
 * the stub and writes a one-server list and the use_server flag into AppPreferences. It then waits
 * in selector() for this app's engine and has the ServerSelector pick and set the current server.
 * Predictions are taken either from the predictor directly or by typing into a keyboard fixture
 * and reading the suggestion strip, plain and with encryption on. stop() shuts the stub down after
 * each test, so every test must set server.
 */
package com.solrefen.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.ApiInitializer;
import com.solrefen.android.ImeFixture;
import com.solrefen.android.ViewIds;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.WordRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import predictionserver.PredictionServer;

/** Server prediction against the replacement server (stubs/predictionserver) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerPredictionTest {
    /** Words only the server gives for "how are y": the local chain stops at "young". */
    private static final List<String> SERVER_ONLY = Arrays.asList("yet", "year", "yourself");
    private HttpServer server;

    /** The server, in the server list the app saved, selected as SelectionWorker does when its 2-minute wait is over. */
    private void start(int port) throws Exception {
        // Port 0 lets the system pick a free port, which base() reads back.
        server = PredictionServer.start(port);
        // The saved list names one server, Local, at the stub's base address.
        AppPreferences.setStringPref("SERVER_XML", "<Servers><Server Name=\"Local\">" + base() + "</Server></Servers>");
        AppPreferences.getPreferences().edit().putBoolean("use_server", true).commit();
        ApiInitializer.setPredictionEnabled(true); // as LatinIME passes "use_server"
        ServerSelector s = selector();
        // Picking from the saved list and setting the result current is what the test then checks
        // through CURRENT_SERVER and UNIQUE_ID.
        s.serverManager.setCurrentServer(s.findBestServer());
    }

    /** The server selector of the engine this app's start made (an earlier test's start may still be finishing), loaded. */
    private static ServerSelector selector() throws Exception {
        // Loops until ApiManager exists, its config delegates to this app's client, and the user
        // and built-in models are loaded, idling the main looper each round. It fails after 20
        // seconds. The delegate check tells this start's engine apart from one an earlier test's
        // start left behind.
        for (long end = System.currentTimeMillis() + 20000; !ApiManager.isInitialized() || ReflectionHelpers.getField(ApiManager.getConfig(), "delegate") != AItypeApp.getClient()
                || !UserLanguageManager.isInitialized() || !UserLanguageManager.getInstance().isReady() || LanguageManager.getInstance().getLanguageModel() == null; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("engine not loaded", System.currentTimeMillis() < end);
        }
        // The selector is the serverListFetcher field of the ApiManager singleton.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiManager.class, "instance"), "serverListFetcher");
    }

    private String base() {
        // The stub's address on loopback with the bound port, plus the beta081 path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/beta081";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** "how are y" as PredictionHandler asks for it; encrypted as it sends it with "use_encryption" on. */
    private static List<String> howAreY(boolean encrypted) throws Exception {
        List<String> words = new ArrayList<>();
        for (ScoredWord w : ApiManager.getPredictor().predictSync(new WordRequest("how are y", "", "y", null, encrypted, 5, true, true, "en", "en")).getSuggestions()) {
            words.add(w.getWord());
        }
        return words;
    }

    @Test
    public void logsInAtTheServerItPingedAndGetsItsWordsPlainAndEncrypted() throws Exception {
        start(0);

        assertEquals("Local", ApiManager.getCurrentServer().toString());
        assertEquals(base(), AppPreferences.getStringPref("CURRENT_SERVER"));
        assertTrue(AppPreferences.getStringPref("UNIQUE_ID").matches("U[0-9a-z]{1,9}"));
        assertTrue(howAreY(false).containsAll(SERVER_ONLY));
        assertTrue(howAreY(true).containsAll(SERVER_ONLY));
    }

    @Test
    public void errorAnswerLeavesTheLocalSuggestions() throws Exception {
        start(0);
        server.stop(0);
        // Restarting on the same port keeps the selected server's address valid while the stub
        // forgets the login, so every answer becomes an error.
        server = PredictionServer.start(server.getAddress().getPort()); // restarted: it knows no id

        for (boolean encrypted : new boolean[] {false, true}) {
            List<String> words = howAreY(encrypted);
            // With the server's answer rejected, the local chain's first word stays first.
            assertEquals("you", words.get(0));
            assertFalse(words.contains("yourself"));
        }
    }

    /** Types the text, then waits (up to 5 s) for the strip to hold the word; the words of the strip and its "more" panel. */
    private static List<String> type(LatinIME ime, String text, String word) throws Exception {
        for (char c : text.toCharArray()) {
            // Each character is fed to the keyboard as a single-key text input.
            ime.onTextInput(c, new char[] {c}, -1, -1);
        }
        List<String> shown = new ArrayList<>();
        // Each round idles 100 ms so the delayed suggestion update can run, then reads the strip's
        // current words again. The last reading is returned whether or not the word appeared
        // within 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; !shown.contains(word) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The strip's words are read by reflection from the candidate view's suggestion strip.
            SuggestionResult strip = ReflectionHelpers.getField(((View) ReflectionHelpers.getField(ime, "candidateView"))
                    .findViewById(ViewIds.suggestionStrip), "currentSuggestions");
            shown.clear();
            for (int i = 0; i < strip.size(); i++) {
                shown.add(strip.getWord(i));
            }
        }
        return shown;
    }

    @Test
    public void typingInTheKeyboardShowsTheServersWordsPlainAndEncrypted() throws Exception {
        start(0);
        // The keyboard fixture must turn prediction back on from the stored use_server flag.
        ApiInitializer.setPredictionEnabled(false); // the keyboard turns it on from "use_server"
        LatinIME ime = new ImeFixture().ime;
        Object serverPredictor = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiManager.class, "instance"), "serverPredictor");

        assertTrue(type(ime, "how are y", "yet").contains("yet"));
        assertEquals(null, ReflectionHelpers.getField(serverPredictor, "lastLanguage")); // no key: plain request
        AppPreferences.getPreferences().edit().putBoolean("use_encryption", true).commit();
        // The leading space ends the earlier word so the same phrase is predicted again.
        assertTrue(type(ime, " how are y", "yet").contains("yet"));
        assertEquals(AppPreferences.getStringPref("UNIQUE_ID"), ReflectionHelpers.getField(serverPredictor, "lastLanguage")); // its key
    }

    @Test
    public void theServerListSettingLetsTheSelectionFindTheReplacementServerAndLogIn() throws Exception {
        // clearProperty returns the run's value so the finally block can restore it.
        String run = System.clearProperty("solrefen.api.base"); // the test run's own (pom.xml)
        assertEquals("http://203.0.113.26/beta081/servers", AItypeApp.getClient().getServerListUrl()); // without it
        server = PredictionServer.start(0);
        // Pointing the property at the stub makes the server list come from its host.
        System.setProperty("solrefen.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ServerSelector s = selector();
            s.serverManager.setCurrentServer(s.findBestServer()); // no server stored: the list comes from the setting's host
            assertEquals("Local", ApiManager.getCurrentServer().toString());
            assertEquals(base(), AppPreferences.getStringPref("CURRENT_SERVER"));
            assertTrue(AppPreferences.getStringPref("UNIQUE_ID").matches("U[0-9a-z]{1,9}"));
        } finally {
            System.setProperty("solrefen.api.base", run);
        }
    }
}
