package com.solrefen.api.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.solrefen.android.AItypeApp;
import com.solrefen.android.ApiInitializer;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.HttpRequester;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;
import com.solrefen.language.model.UserLanguageManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import predictionserver.PredictionServer;

/** Server prediction as the keyboard shows it, against the replacement server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AItypeApp.class)
public class ServerKeyboardTest {

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The keyboard started on a text field; "how are y" typed; the words of its strip. */
    private static List<String> typeHowAreY() throws Exception {
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        EditText field = new EditText(activity);
        root.addView(field);
        root.addView(ime.onCreateInputView());
        activity.setContentView(root);
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ReflectionHelpers.setField(ime, "mInputEditorInfo", info);
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        for (char c : "how are y".toCharArray()) {
            ime.onTextInput(c, new char[] {c}, -1, -1);
        }
        settle();
        ViewGroup strip = (ViewGroup) ((android.view.View) ReflectionHelpers.getField(ime, "candidateView")).findViewById(ViewIds.suggestions_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) strip.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void typingShowsTheServersWordsPlainAndEncrypted() throws Exception {
        HttpServer server = PredictionServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/beta081";
        AppPreferences.setStringPref("CURRENT_SERVER", base);
        AppPreferences.setStringPref("UNIQUE_ID", new HttpRequester().get(base + "/cell/login?d=Atest")); // an id it gave
        AppPreferences.getPreferences().edit().putBoolean("use_server", true).commit();
        ApiInitializer.shutdown(); // the app restarts the engine on the new settings
        AItypeApp.ensureSetup(RuntimeEnvironment.getApplication(), false);
        for (long end = System.currentTimeMillis() + 20000; !ApiManager.isInitialized() || !UserLanguageManager.isInitialized()
                || !UserLanguageManager.getInstance().isReady(); settle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }

        for (boolean encrypted : new boolean[] {false, true}) {
            AppPreferences.getPreferences().edit().putBoolean("use_encryption", encrypted).commit();
            List<String> words = typeHowAreY();
            assertTrue(words.toString(), words.contains("yourself")); // a word only the server gives
        }
        server.stop(0);
    }
}
