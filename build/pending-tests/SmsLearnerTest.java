package com.solrefen.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.solrefen.android.client.HttpRequester;
import com.solrefen.android.client.LogcatLogger;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.PredictorFeature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.language.LanguageModelTest;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.WordRequest;
import com.solrefen.trie.EditableTrieModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
    private final Map<String, Object> store = new HashMap<>();
    /** Client settings kept in memory; servers at a closed loopback port. */
    private final ClientConfig config = (ClientConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ClientConfig.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "deleteEntry": return "en".equals(a[0]);
                    case "getServerListUrl": case "getAnnouncementsUrl": return "http://127.0.0.1:9";
                    case "getClientId": case "getClientVersion": case "getAiTypeVersion": return "test";
                    case "readBytes": case "readObject": return store.get(a[0]);
                    case "writeBytes": return store.put((String) a[0], java.util.Arrays.copyOfRange((byte[]) a[1], (int) a[2], (int) a[2] + (int) a[3])) != this;
                    case "getConfigValue": return store.getOrDefault(a[0].toString(), "");
                    case "setConfigValue": return store.put(a[0].toString(), a[1]);
                    default: return m.getReturnType() == boolean.class ? false : null;
                }
            });
    private SmsProvider sms;

    @Before
    public void setUp() throws Exception {
        sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.READ_SMS}; // as the manifest asks
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        AppPreferences.initialize(app);
        LogcatLogger logger = new LogcatLogger(app);
        FeatureManager.initialize(app.getPackageName(), logger);
        ApiManager.initialize(new HttpRequester(), config, logger, EnumSet.allOf(PredictorFeature.class), "en",
                new LanguageModelTest.RawResourceLoader());
        await(() -> UserLanguageManager.getInstance().isReady());
    }

    @After
    public void tearDown() {
        ApiManager.destroy();
    }

    private interface Check { boolean holds() throws Exception; }

    private static void await(Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.holds(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> suggestions(String text) {
        List<String> words = new ArrayList<>();
        for (ScoredWord word : ApiManager.getPredictor().predictSync(new WordRequest(text, "",
                text.substring(text.lastIndexOf(' ') + 1), null, true, 5, true, false, "en", "en")).getSuggestions()) {
            words.add(word.getWord());
        }
        return words;
    }

    private static int count(String word) {
        EditableTrieModel model = UserLanguageManager.getInstance().getModel();
        int index = model.getEditableLetters().findWord(word);
        return index == -1 ? 0 : model.getEditableWords().getWeight(model.getEditableLetters().getLink(index));
    }

    private void receive(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    @Test
    public void messagesAreLearnedAtStartAndEachNewOneAtOnce() throws Exception {
        receive("Meet me at the zorblax tonight");
        new SmsLearner(app).startLearning(app, Locale.ENGLISH); // as AItypeApp.applyLocale does

        await(() -> suggestions("at the zor").contains("zorblax"));
        int learned = count("zorblax");
        assertEquals(1, AppPreferences.getLastSmsRead(Locale.ENGLISH));

        receive("quibbleton is ready");

        assertTrue(count("quibbleton") > 0); // learned on the observer's call, before anything else runs
        assertEquals(learned, count("zorblax")); // the first message is not read again
        assertEquals(2, AppPreferences.getLastSmsRead(Locale.ENGLISH));
    }
}
