/*
 * Gives an editable model that can be used at once while the real language loads on a daemon
 * thread. The constructor installs empty letter and level tries, then the thread calls the loader,
 * swaps in the loaded word and letter tries, and tells the listener how long the load took. Load
 * failures go to onException.
 */
package com.solrefen.a.loader;

import com.solrefen.trie.BaseTrieModel;
import com.solrefen.trie.EditableTrieModel;
import com.solrefen.trie.lookup.LetterTrieLookup;
import com.solrefen.trie.sorted.SortedLetterTrie;
import com.solrefen.trie.sorted.level.LevelTrie;
import com.solrefen.trie.sorted.level.MultiLevelTrie;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Editable model that starts empty and takes the tries of the loaded model
 * once a background thread has loaded it.
 */
final public class BackgroundLoader extends EditableTrieModel {
    
    /**
     * Weak references, so the loader and listener can be collected while loading; if the loader is
     * gone when the thread runs, the thread quits without loading or notifying.
     */
    WeakReference<LanguageLoader> loaderRef;
    WeakReference<LoadListener> listenerRef;
    String languageName;
    public BackgroundLoader(LanguageLoader loader, final String language, LoadListener listener) {
        super(new LetterTrieLookup(new NullLookup()), new SortedLetterTrie(new MultiLevelTrie(new LevelTrie[]{new NullTree()})));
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
                     setWordTrie(ntm.getWordTrie());
                     setLetterTrie(ntm.getLetterTrie());                    
                     // The listener is told only after both tries are swapped in, and this model
                     // always reports FULL_SUPPORT.
                     LoadListener list = listenerRef.get();
                     if (list != null)
                         list.onLoaded(System.currentTimeMillis() - msNow, SupportLevel.FULL_SUPPORT);    
                } catch (IOException ex) {
                    LoadListener list = listenerRef.get();
                    if (list != null)
                        list.onException(ex);                    
                }               
            }
        });
        t.setName(loader.getName());
        t.setDaemon(true);
        t.start();
    }
}
