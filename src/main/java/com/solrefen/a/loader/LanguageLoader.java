package com.solrefen.a.loader;

import com.solrefen.trie.BaseTrieModel;

import java.io.IOException;

/**
 * <p>Loads the language models.</p>
 *
 */
public interface LanguageLoader {
    /**
    * Loads the model of a language.
    *
    * @param locale the locale to load. The format of this locale depends on the implementation.
    * @return the loaded model.
    * @throws java.io.IOException when there's an error loading.
    */
    BaseTrieModel load(String locale) throws IOException;

    /**
    * Unloads the language.
    */
    void release();

    /**
     * @return the name of the loader, also used as the name of the loading thread.
     */
    String getName();
}
