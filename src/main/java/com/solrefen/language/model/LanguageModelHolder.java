/*
 * Gives access to an editable model, its language tag, and a way to reset it.
 */
package com.solrefen.language.model;

import com.solrefen.trie.EditableTrieModel;

public interface LanguageModelHolder  {
	EditableTrieModel getModel();
	LanguageTag getLocale();
    void reset();
}
