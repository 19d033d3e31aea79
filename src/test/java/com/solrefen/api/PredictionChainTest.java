/*
 * Runs the full prediction engine that the app start builds, with the built-in English model,
 * through synchronous and asynchronous requests. Each test waits in setup for that engine, so all
 * tests share one process-wide ApiManager and user model. The cases cover typo correction,
 * autotext expansion, homophones, the blacklist, and swipe decoding over a synthetic QWERTY
 * layout.
 */
package com.solrefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrefen.android.client.HttpRequester;
import com.solrefen.android.client.LogcatLogger;
import com.solrefen.android.touch.KeyProximityMap;
import com.solrefen.android.touch.SwipeInput;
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
import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;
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
    /** Waits for the engine that the app's own start (AItypeApp) loads in the background. */
    @Before
    public void startEngine() throws Exception {
        LanguageModelTest.awaitAppEngine();
    }

    /** The request PredictionHandler builds for the text before the cursor. */
    private static WordRequest request(String text, PredictionListener listener) {
        // The typed prefix is the text after the last space, or the whole text when there is none:
        // "how are y" gives "y" and "teh" gives "teh". The remaining numbers and flags are passed
        // as they stand.
        return new WordRequest(text, "", text.substring(text.lastIndexOf(' ') + 1), listener, true, 5, true, true, "en", "en");
    }

    private static List<String> words(Prediction prediction) {
        List<String> words = new ArrayList<>();
        for (ScoredWord word : prediction.getSuggestions()) {
            words.add(word.getWord());
        }
        return words;
    }

    /**
     * A synchronous prediction with no listener, reduced to the suggested words in ranking order.
     */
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

        // Id 1 holds only if this is the engine's first asynchronous request.
        assertEquals(1, id);
        // The listener fills the queue from the worker thread; poll waits up to 10 seconds for the
        // first published prediction.
        assertEquals("you", words(published.poll(10, TimeUnit.SECONDS)).get(0));
    }

    @Test
    public void tehIsCorrectedToThe() throws Exception {
        assertEquals("the", predict("teh").get(0));
    }

    @Test
    public void storedAutotextShortcutGivesItsExpansion() throws Exception {
        // A shortcut saved in the client store must come back as its full expansion, ranked first.
        AutotextStore.saveAutotext(new HashMap<>(Collections.singletonMap("brb", "be right back")));

        ScoredWord expansion = ApiManager.getPredictor().predictSync(request("brb", null)).getSuggestions().get(0);
        assertEquals("be right back", expansion.getWord());
        // The expansion carries the fixed score 99999.
        assertEquals(99999, (int) expansion.getScore());
        assertTrue(AutotextStore.getAutotextMap().containsKey("brb")); // kept in the client store
    }

    @Test
    public void homophoneGetsItsAlternative() throws Exception {
        assertEquals("there", predict("I will be their").get(0));
    }

    @Test
    public void blacklistedWordIsNotSuggested() throws Exception {
        // Adding a word to PredictorSettings blacklists it, so it must vanish from a request that
        // otherwise ranks it first.
        PredictorSettings.add("you");

        assertFalse(predict("how are y").contains("you"));
    }

    /** The swipe predictor as PredictionHandler asks it: one SwipeInput, the samples of one gesture after another. */
    @Test
    public void swipesAcrossHelloThenWorldDecodeToThoseWords() throws Exception {
        String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"}; // keys 100 px, radius 2 keys as KeyboardLayout's
        int[] left = new int[26], top = new int[26], size = new int[26], codes = new int[26];
        float[] ax = new float[26], ay = new float[26], weight = new float[26];
        for (int r = 0, k = 0; r < 3; r++) {
            for (int i = 0; i < rows[r].length(); i++, k++) {
                // Each row starts half a key further right. The a key spans x 50 to 150 in row 1,
                // so its centre is (100, 150).
                left[k] = r * 50 + i * 100; top[k] = r * 100; size[k] = 100; codes[k] = rows[r].charAt(i);
                ax[k] = left[k] + 50; ay[k] = top[k] + 50; weight[k] = 1;
            }
        }
        // The proximity map is built over the 26 keys, with their bounds, letter codes, centres
        // and equal weights.
        KeyProximityMap map = new KeyProximityMap("en", 1000, 300, 200, 0, new int[640], 26, left, top, size, size, codes, ax, ay, weight);
        SwipeInput input = new SwipeInput();
        for (String word : new String[] {"hello", "world"}) {
            // straight strokes between the key centres, slowing down at each key
            List<int[]> points = new ArrayList<>();
            for (int c = 0; c < word.length(); c++) {
                // codes holds the letters in row order, so indexOf on a string of them gives a
                // letter's key index.
                int k = new String(codes, 0, 26).indexOf(word.charAt(c)), x = (int) ax[k], y = (int) ay[k];
                // Each stroke starts where the last one ended; the first letter starts at its own
                // centre.
                int[] from = points.isEmpty() ? new int[] {x, y} : points.get(points.size() - 1);
                // One sample per 25 px, with at least 4. From h at (600, 150) to e at (250, 50),
                // the distance is about 364, so there are 14 samples. The first letter's zero
                // distance gives 4 samples, all on its key.
                for (int s = 1, n = Math.max(4, (int) Math.hypot(x - from[0], y - from[1]) / 25); s <= n || points.isEmpty(); s++) {
                    // Smoothstep makes the steps small near both keys, so samples bunch at each
                    // key like a finger slowing down: f = 0.25 gives about 0.156, f = 0.5 gives
                    // 0.5.
                    double f = (double) s / n, eased = f * f * (3 - 2 * f);
                    points.add(new int[] {(int) (from[0] + (x - from[0]) * eased), (int) (from[1] + (y - from[1]) * eased)});
                }
            }
            int n = points.size();
            int[] xs = new int[n], ys = new int[n], times = new int[n];
            for (int i = 0; i < n; i++) {
                // Samples are timed 15 ms apart.
                xs[i] = points.get(i)[0]; ys[i] = points.get(i)[1]; times[i] = i * 15;
            }
            // One SwipeInput is reused and set afresh for each gesture; the last array is passed
            // zero-filled.
            input.setInput(map, n, xs, ys, times, new int[n]);
            Prediction swiped = ApiManager.getSwipePredictor().predictSync(new WordRequest("I said ", "", input, true, "", ""));
            assertEquals(word, words(swiped).get(0));
        }
    }
}
