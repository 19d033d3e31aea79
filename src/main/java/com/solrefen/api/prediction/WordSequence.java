/*
 * Non-empty, ordered WordList in which words may repeat, with tailIterator to begin iteration at
 * the last n words. Both constructors end in the List constructor, which runs WordList's null
 * checks before the emptiness check here.
 */
package com.solrefen.api.prediction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence or series of words. In such objects, order matters, and
 * duplicates are perfectly acceptable.
 */
public final class WordSequence extends WordList {

  /**
   * Create a word sequence containing the specified list of words.
   *
   * @param words the words in this sequence. The iteration order of the words is preserved in a
   *          read-only list. Elements are allowed to repeat.
   * @throws IllegalArgumentException if the input list is null or empty.
   */
  public WordSequence(Word... words) {

    // Arrays.asList wraps the varargs array without copying; calling with no words gives an empty
    // list, which the next constructor rejects.
    this(Arrays.asList(words));
  }

  /**
   * Create a word sequence containing the specified list of words.
   *
   * @param words
   *          the words in this sequence. The iteration order of the words is
   *          preserved in a read-only list. Elements are allowed to repeat.
   * @throws IllegalArgumentException
   *           if the input list is null or empty.
   */
  public WordSequence(List words) {
    super(words);

    // Runs after super, so a null list fails first with WordList's message.
    if (words.isEmpty()) {
      throw new IllegalArgumentException("A word sequence cannot be empty");
    }
  }

  /**
   * Returns an iterator for the elements in this sequence.
   *
   * @param size the size of tail that the caller desires.
   * @return a {@link Word} iterator for this sequence, positioned to begin with the last "n"
   *   elements in this sequence.
   * @throws IllegalArgumentException
   *           if the "size" of the desired tail is out of bounds.
   */
  public final Iterator tailIterator(int size) {

    // A size of 0 is allowed and returns an iterator already at the end; a size equal to the
    // length returns one at the start.
    if ((size < 0) || (size > words.size())) {
      throw new IllegalArgumentException("Illegal tail size: " + size + ", listSize=" + words.size());
    }

    Iterator iterator = iterator();
    // Skips size() - size elements; for 5 words and size 2, three calls to next leave the last
    // two.
    for (int i = 0; i < words.size() - size; i++) {
      iterator.next();
    }

    return iterator;
  }

}
