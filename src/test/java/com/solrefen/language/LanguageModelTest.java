package com.solrefen.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrefen.a.language.QueryResult;
import com.solrefen.a.language.ResourceRef;
import com.solrefen.a.loader.AbstractLanguageLoader;
import com.solrefen.a.loader.ModelData;
import com.solrefen.android.ChunkPool;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.NullLogger;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.prediction.Word;
import com.solrefen.language.model.FlippingUserLanguageArchiver;
import com.solrefen.language.model.LanguageModelFactory;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.trie.packed.DictionaryBlock;
import com.solrefen.trie.packed.PackedTrie10;
import com.solrefen.trie.raw.RawTrie;
import com.solrefen.trie.raw.node.PackedInnerNode;
import com.solrefen.trie.raw.node.PackedLeafNode;
import com.solrefen.trie.raw.node.PackedRootNode;

import org.junit.After;
import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LanguageModelTest {
    private final Map<String, Object> store = new HashMap<>();
    private final NullLogger logger = new NullLogger();
    /** Client settings kept in memory; as in the app, only English has a pack. */
    private final ClientConfig config = (ClientConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ClientConfig.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "deleteEntry": return "en".equals(a[0]);
                    case "hasEntry": return store.remove(a[0]) != null;
                    case "writeBytes":
                        store.put((String) a[0], Arrays.copyOfRange((byte[]) a[1], (int) a[2], (int) a[2] + (int) a[3]));
                        return true;
                    case "readBytes": return store.get(a[0]);
                    case "getConfigValue": return store.getOrDefault(a[0].toString(), "");
                    case "setConfigValue": return store.put(a[0].toString(), a[1]);
                    default: return m.getReturnType() == boolean.class ? false : null;
                }
            });

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The completions the model gives for a prefix after some context words. */
    private static List<QueryResult> complete(BaseTrieModel model, String prefix, String... context) {
        List words = Arrays.asList(Arrays.stream(context).map(Word::new).toArray());
        com.solrefen.a.language.PredictionHint hint = model.buildResultFromWords(new Word(prefix), words, 2);
        ResourceRef entry = new ResourceRef();
        entry.key = prefix;
        entry.count = hint.hintPrefixIndex;
        return model.collectCompletions(hint, Arrays.asList(entry), 5);
    }

    /** Waits for the engine this test's app start (AItypeApp) loads in the background, not an earlier test's. */
    public static void awaitAppEngine() throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return com.solrefen.api.ApiManager.isInitialized()
                    && org.robolectric.util.ReflectionHelpers.getField(com.solrefen.api.ApiManager.getConfig(), "delegate") == com.solrefen.android.AItypeApp.getClient()
                    && UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady()
                    && LanguageManager.getInstance().getLanguageModel() != null
                    && LanguageManager.getInstance().getLanguageModel().getLetterTrie().findWord("you") != -1;
        });
    }

    /** The built-in English model, as the app's own start loads it. */
    private BaseTrieModel startEnglish() throws Exception {
        awaitAppEngine();
        return LanguageManager.getInstance().getLanguageModel();
    }

    @Test
    public void builtInEnglishModelCompletesHowAreYWithYou() throws Exception {
        List<QueryResult> results = complete(startEnglish(), "y", "how", "are");

        assertEquals("you", results.get(0).word);
        assertEquals(2, results.get(0).wordCount); // found through the pair "how are"
    }

    @Test
    public void switchingToALanguageWithoutPackKeepsEnglishAndReportsItUnsupported() throws Exception {
        BaseTrieModel english = startEnglish();

        LanguageManager.getInstance().changeLanguage("fr_FR", false, null);

        assertEquals("fr", LanguageManager.getInstance().getCurrentLanguage());
        assertFalse(LanguageManager.getInstance().isSupported());
        assertTrue(LanguageManager.getInstance().isPredictionLanguage()); // the predictors' "pack not installed"
        assertEquals(english, LanguageManager.getInstance().getLanguageModel());
        assertEquals("you", complete(english, "y", "how", "are").get(0).word);
    }

    @Test
    public void learnedWordIsKeptUntilLearnedDataIsCleared() throws Exception {
        awaitAppEngine();
        UserLanguageManager ulm = UserLanguageManager.getInstance();

        ulm.getModel().recordWordSequence(new Word("my"), new Word("zorblax"));
        ulm.saveUserModel();
        ulm.reloadModel();
        await(ulm::isReady);
        assertEquals("zorblax", complete(ulm.getModel(), "zor", "my").get(0).word);

        assertTrue(ulm.clearAllUserModels());
        await(ulm::isReady);
        assertEquals(-1, ulm.getModel().getLetterTrie().findWord("zorblax"));
    }
}
