package com.solrefen.homophones;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The spelling check's distance between a word and the best candidate, and the hint's key neighbours. */
public class EditDistanceTest {
    @Test
    public void lastLettersEmptyWordsAndSwappedLettersCount() {
        assertEquals(1, EditDistance.computeDistance("cat", "cab"));
        assertEquals(1, EditDistance.computeDistance("a", "b"));
        assertEquals(3, EditDistance.computeDistance("", "abc"));
        assertEquals(1, EditDistance.computeDistance("teh", "the"));
        assertEquals(0, EditDistance.computeDistance("Eh", "eh"));
    }

    @Test
    public void aLetterOffTheKeyTableHasNoNeighbours() {
        assertEquals(0, LetterNeighbors.getNeighbors('\u00e9').length);
    }
}
