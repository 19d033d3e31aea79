package com.solrefen.language.model;

import com.solrefen.trie.EditableTrieModel;

/**
 * An abstract factory for models
 * 
 */
public interface ModelFactory {

  /**
   * @return a model for a given minimum word length 
   */
  EditableTrieModel createModel(int minSuggestionsWordLength);
  
}
