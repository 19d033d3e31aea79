package com.solrefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrefen.android.client.HttpRequester;
import com.solrefen.android.client.LogcatLogger;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.multiplexer.PredictionListener;
import com.solrefen.api.multiplexer.Predictor;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.autotext.AutotextStore;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.LanguageModelTest;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.prediction.WordRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The engine as the app starts it (ApiInitializer's features) with the built-in English model. */
@RunWith(RobolectricTestRunner.class)
public class PredictionChainTest {
    private final Map<String, Object> store = new HashMap<>();
    /** Client settings kept in memory; the server list and announcements point at a closed loopback port. */
    private final ClientConfig config = (ClientConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ClientConfig.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "deleteEntry": return "en".equals(a[0]);
                    case "getServerListUrl": case "getAnnouncementsUrl": return "http://127.0.0.1:9";
                    case "getClientId": case "getClientVersion": case "getAiTypeVersion": return "test";
                    case "readBytes": case "readObject": return store.get(a[0]);
                    case "storeObject": return store.put((String) a[1], a[0]) != this;
                    case "getConfigValue": return store.getOrDefault(a[0].toString(), "");
                    case "setConfigValue": return store.put(a[0].toString(), a[1]);
                    default: return m.getReturnType() == boolean.class ? false : null;
                }
            });

    @Before
    public void startEngine() throws Exception {
        LogcatLogger logger = new LogcatLogger(RuntimeEnvironment.getApplication());
        // as AItypeApp: the app's own feature manager, found by package name; ApiManager requires it
        FeatureManager.initialize(RuntimeEnvironment.getApplication().getPackageName(), logger);
        ApiManager.initialize(new HttpRequester(), config, logger, EnumSet.allOf(PredictorFeature.class), "en",
                new LanguageModelTest.RawResourceLoader());
        for (long end = System.currentTimeMillis() + 10000; !UserLanguageManager.getInstance().isReady()
                || LanguageManager.getInstance().getLanguageModel().getLetterTrie().findWord("you") == -1; Thread.sleep(20)) {
            assertTrue("engine not loaded", System.currentTimeMillis() < end);
        }
    }

    @After
    public void stopEngine() {
        ApiManager.destroy();
    }

    /** The request PredictionHandler builds for the text before the cursor. */
    private static WordRequest request(String text, PredictionListener listener) {
        return new WordRequest(text, "", text.substring(text.lastIndexOf(' ') + 1), listener, true, 5, true, true, "en", "en");
    }

    private static List<String> words(Prediction prediction) {
        List<String> words = new ArrayList<>();
        for (ScoredWord word : prediction.getSuggestions()) {
            words.add(word.getWord());
        }
        return words;
    }

    private static List<String> predict(String text) throws Exception {
        return words(ApiManager.getPredictor().predictSync(request(text, null)));
    }

    @Test
    public void howAreYAsksForYouFirstThroughTheAsyncChain() throws Exception {
        final BlockingQueue<Prediction> published = new LinkedBlockingQueue<>();
        long id = ApiManager.getPredictor().predictAsync(request("how are y", new PredictionListener() {
            public void onPrediction(Predictor predictor, long requestId, Prediction prediction) {
                published.add(prediction);
            }
            public void onDiscardedPrediction(Predictor predictor, long requestId, Prediction prediction) { }
            public void onPredictionException(Predictor predictor, long requestId, Exception ex) { }
            public void onDiscardedPredictionException(Predictor predictor, long requestId, Exception ex) { }
        }));

        assertEquals(1, id);
        assertEquals("you", words(published.poll(10, TimeUnit.SECONDS)).get(0));
    }

    @Test
    public void tehIsCorrectedToThe() throws Exception {
        assertEquals("the", predict("teh").get(0));
    }

    @Test
    public void storedAutotextShortcutGivesItsExpansion() throws Exception {
        AutotextStore.saveAutotext(new HashMap<>(Collections.singletonMap("brb", "be right back")));

        ScoredWord expansion = ApiManager.getPredictor().predictSync(request("brb", null)).getSuggestions().get(0);
        assertEquals("be right back", expansion.getWord());
        assertEquals(99999, (int) expansion.getScore());
        assertTrue(AutotextStore.getAutotextMap().containsKey("brb")); // kept in the client store
    }

    @Test
    public void homophoneGetsItsAlternative() throws Exception {
        assertEquals("there", predict("I will be their").get(0));
    }

    @Test
    public void blacklistedWordIsNotSuggested() throws Exception {
        PredictorSettings.add("you");

        assertFalse(predict("how are y").contains("you"));
    }
}
