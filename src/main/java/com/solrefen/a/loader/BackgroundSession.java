/*
 * Gives a trie model that is usable at once and fills itself from a language loader on a daemon
 * thread. The constructor installs empty letter and n-gram models; the thread loads the language,
 * swaps in its specifics, word trie and letter trie, then reports the load time and a support
 * level. Load failures are passed on only as a message to onErrorMessage.
 */
package com.solrefen.a.loader;

import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.trie.search.RankedWordTrie;
import com.solrefen.trie2.WordTrie;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Model that starts empty and takes the specifics and tries of the loaded model
 * once a background thread has loaded it.
 */
final public class BackgroundSession extends BaseTrieModel {
    
    /**
     * Held weakly: a collected loader makes the thread return without loading or notifying, and a
     * collected listener just skips the callback.
     */
    WeakReference<LanguageLoader> loaderRef;
    WeakReference<LoadListener> listenerRef;
    String languageName;
    public BackgroundSession(LanguageLoader loader, final String language, LoadListener listener) {
        super(new WordTrie(new NullLetterModel()), new RankedWordTrie(new NullNgramModel()));
        loaderRef = new WeakReference<LanguageLoader>(loader);       
        listenerRef = new WeakReference<LoadListener>(listener);
        languageName = language;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    long msNow = System.currentTimeMillis();
                    LanguageLoader lll = loaderRef.get();
                    if (lll == null)
                        return;
                    BaseTrieModel ntm = lll.load(languageName);
                     setContext(ntm.getContext());
                     setWordTrie(ntm.getWordTrie());
                     setLetterTrie(ntm.getLetterTrie());                    
                     LoadListener list = listenerRef.get();
                     if (list != null) {
                         // Example: specifics with model size "mid" give UNSUPPORTED, while
                         // "small", any other size or no specifics at all give FULL_SUPPORT.
                         SupportLevel level;
                         LanguageSpecifics ls = ntm.getContext();
                         // a "mid" language model is reported as unsupported
                         boolean isGoodLevel = ls == null || !"mid".equals(ls.getLanguageModelSize());
                         if (isGoodLevel)
                             level = SupportLevel.FULL_SUPPORT;
                         else
                             level = SupportLevel.UNSUPPORTED;
                         list.onLoaded(System.currentTimeMillis() - msNow, level);                    
                     }
                } catch (IOException ex) {
                    LoadListener list = listenerRef.get();
                    if (list != null)
                        list.onErrorMessage(ex.getMessage());                    
                }               
            }
        });
        t.setName(loader.getName());
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Returns the language name given to the constructor, even before loading has finished.
     */
    @Override
    public String getLocaleName() {
        return languageName;
    }
}
