/*
 * Pairs a Word with a non-negative int score and orders instances by descending score through
 * compareTo. The two-argument constructor validates the text through Word.setText and the score
 * through setScore; the no-arg constructor leaves text null and score 0. equals and hashCode come
 * from Word and use only the text, while compareTo uses only scores, so sorting and equality look
 * at different fields.
 */
package com.solrefen.api.prediction;

/**
 * A word with an associated non-negative score.
 * 
 * <p>
 * This class also implements {@link Comparable} so that {@link ScoredWord}
 * lists can easily be sorted. The natural order is by score, in descending
 * order.
 * </p>
 * 
 */
public class ScoredWord
    extends Word
    implements Comparable {

  /**
   * The score assigned to this word.
   */
  protected int score;

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public int compareTo(Object object) {
    // Any argument that is not a ScoredWord throws ClassCastException at this cast.
    return compareScores((ScoredWord) object);
  }

  public ScoredWord(String text, int score) {
    super(text);
    setScore(score);
  }

  public ScoredWord() {
    super();
  }

  /**
   * Returns the word's associated image, which is just the actual character
   * text.
   * 
   */
  @Override
  public final String getText() {
    return getImage();
  }

  /**
   * Returns the score that was assigned to this word.
   * 
   * @return this word's score.
   * 
   */
  public final Integer getScore() {
    // Boxed from the primitive field, so the result is never null.
    return score;
  }

  /**
   * Assigns a score value to this word.
   * 
   * @param score
   *            the score assigned to this word.
   * 
   * @throws IllegalArgumentException
   *             The score is negative.
   */
  public final void setScore(int score) {
    // Zero is accepted; a negative value throws and leaves the previous score in place.
    if (score < 0) {
      throw new IllegalArgumentException("Illegal score value: " + score);
    } else {
      this.score = score;
    }
  }

  /**
   * Returns a string representation of this word and its score.
   * {@inheritDoc}
   * 
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getImage()).append(":").append(score);
    return sb.toString();
  }

  /**
   * Returns a score-based comparison between two words. Note that higher
   * values are <em>better</em> so the sense of the comparison is reversed.
   * 
   * @return an integer less than zero if this word has a higher score
   *         than the argument, zero if they have the same score, or a
   *         positive integer if this word has a lower score than the
   *         argument.
   */
  public final int compareScores(ScoredWord list2) {
    // The result is negated: scores 5 and 3 give 5.compareTo(3) = 1, times -1 = -1, so the
    // higher-scoring word sorts first.
    return new Integer((Integer)score).compareTo(
        new Integer((Integer)list2.score)) * -1;
  }
}
