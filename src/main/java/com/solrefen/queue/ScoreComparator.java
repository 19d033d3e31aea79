package com.solrefen.queue;

import com.solrefen.decode.model.TrieMatch;

import java.util.Comparator;

/**
 * Orders TrieMatch objects by ascending swipe proximity.
 */
final class ScoreComparator implements Comparator
{
    /**
     * Compares its two arguments for order.  Returns a negative integer,zero, or a positive integer
     * as the first argument is less than, equal to, or greater than the
     * second.<p>
     */
    public final int compare(Object objectSwipeAware1, Object objectSwipeAware2)
    {
        final double score1 = ((TrieMatch)objectSwipeAware1).getSwipeProximity();
        final double score2 = ((TrieMatch)objectSwipeAware2).getSwipeProximity();
        // A NaN proximity compares equal to every value, as do 0.0 and -0.0.
        return score1 < score2 ? -1 : (score1 > score2 ? 1 : 0);
    }
}
