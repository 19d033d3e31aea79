package com.solrefen.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrefen.android.client.HttpRequester;
import com.solrefen.android.client.LogcatLogger;
import com.solrefen.api.ApiManager;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.PredictorFeature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.LanguageModelTest;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.WordRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import predictionserver.PredictionServer;

/** The prediction server client against the replacement server (stubs/predictionserver) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerPredictionTest {
    private final Map<String, Object> prefs = new HashMap<>();
    private HttpServer server;

    private final ClientConfig config = (ClientConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ClientConfig.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "deleteEntry": return "en".equals(a[0]);
                    case "getClientId": return "Atest";
                    case "getServerListUrl": case "getAnnouncementsUrl": case "getClientVersion": case "getAiTypeVersion": case "getClientIp": return "test";
                    case "getConfigValue": return prefs.getOrDefault(a[0].toString(), "");
                    case "setConfigValue": return prefs.put(a[0].toString(), a[1]);
                    case "openResourceStream": return RuntimeEnvironment.getApplication().getResources().openRawResource(com.solrefen.android.ResourceIds.clientResource);
                    default: return m.getReturnType() == boolean.class ? false : null;
                }
            });

    private void start(String uniqueId) throws Exception {
        server = PredictionServer.start(0);
        prefs.put("CURRENT_SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/beta081");
        prefs.put("UNIQUE_ID", uniqueId);
        LogcatLogger logger = new LogcatLogger(RuntimeEnvironment.getApplication());
        FeatureManager.initialize(RuntimeEnvironment.getApplication().getPackageName(), logger);
        ApiManager.setSuggestionsEnabled(true); // "use_server" on
        ApiManager.initialize(new HttpRequester(), config, logger, EnumSet.allOf(PredictorFeature.class), "en", new com.solrefen.android.OfflineLanguageLoader(com.solrefen.android.AItypeApp.getClient(), logger));
        for (long end = System.currentTimeMillis() + 10000; !UserLanguageManager.getInstance().isReady()
                || LanguageManager.getInstance().getLanguageModel().getLetterTrie().findWord("you") == -1; Thread.sleep(20)) {
            assertTrue("engine not loaded", System.currentTimeMillis() < end);
        }
    }

    @After
    public void stop() {
        ApiManager.destroy();
        server.stop(0);
    }

    /** What SelectionWorker does when its 2-minute wait is over. */
    private static void selectServer() throws Exception {
        Field instance = ApiManager.class.getDeclaredField("instance"), selector = ApiManager.class.getDeclaredField("serverListFetcher");
        instance.setAccessible(true);
        selector.setAccessible(true);
        ServerSelector s = (ServerSelector) selector.get(instance.get(null));
        s.serverManager.setCurrentServer(s.findBestServer());
    }

    /** "how are y" as PredictionHandler asks for it; the encrypted form is the one PredictionHandler sends when "use_encryption" is on. */
    private static List<String> howAreY(boolean encrypted) throws Exception {
        List<String> words = new ArrayList<>();
        for (ScoredWord w : ApiManager.getPredictor().predictSync(new WordRequest("how are y", "", "y", null, encrypted, 5, true, true, "en", "en")).getSuggestions()) {
            words.add(w.getWord());
        }
        return words;
    }

    @Test
    public void logsInAtTheServerItPingedAndGetsItsWordsPlainAndEncrypted() throws Exception {
        start("");
        selectServer();

        assertEquals("Local", ApiManager.getCurrentServer().toString());
        assertTrue(prefs.get("UNIQUE_ID").toString().matches("U[0-9a-z]{1,9}"));
        List<String> serverOnly = Arrays.asList("yet", "year", "yourself"); // the local chain stops at "young"
        assertTrue(howAreY(false).containsAll(serverOnly));
        assertTrue(howAreY(true).containsAll(serverOnly));
    }

    @Test
    public void errorAnswerLeavesTheLocalSuggestions() throws Exception {
        start("Unknown"); // an id this server never gave

        for (boolean encrypted : new boolean[] {false, true}) {
            List<String> words = howAreY(encrypted);
            assertEquals("you", words.get(0));
            assertFalse(words.contains("yourself"));
        }
    }
}
