package com.solrefen.queue;

import com.solrefen.decode.model.TrieMatch;

import java.util.HashMap;
import java.util.Map;

/**
 * A bounded heap queue of at most 50 {@link TrieMatch} elements, ordered by ascending swipe proximity.
 * The position of every element is kept in a map, so an element can be located and removed by reference
 * without a linear search.
 * <p/>
 * The queue head is the element with the <b><i>lowest</i></b> swipe proximity in the queue.<br/>
 * <tt>add()</tt> relies on <tt>offer()</tt>.<br/>
 * If the queue already holds the maximum number of elements and a new element is offered, the head is removed
 * and the new element inserted only if the new element has a higher swipe proximity than the head;
 * otherwise the new element is not inserted.
 * <p/>
 * If an equal element is already queued, it is replaced only when the offered element has a higher swipe proximity.
 */
public final class IndexedBoundedQueue extends AbstractHeapQueue
{
    /**
     * One comparator instance is shared by every queue, since it holds no state.
     */
    private static final ScoreComparator scoreOrder;
    static
    {
        scoreOrder = new ScoreComparator();
    }

    /**
     * Equal to the 50-slot array of the base class, so an offer below this size always fits.
     */
    protected final int capacity;

    /**
     * Keyed through the TrieMatch equals and hashCode, so "already queued" means an equal element,
     * not the same reference.
     */
    protected transient Map positions;

    @Override
    public final boolean offer(Object objectSwipeAware)
    {
        TrieMatch trieMatchSwipeAware = (TrieMatch) objectSwipeAware;
        int index = indexOf(trieMatchSwipeAware);
        boolean took = false;
        // Replacing never changes the size, and an equal proximity keeps the queued element.
        if (index != -1) // already queued: keep the one with the higher proximity
        {
            if (trieMatchSwipeAware.getSwipeProximity() > ((TrieMatch)elements[index]).getSwipeProximity())
            {
                remove((TrieMatch)elements[index]);
                super.offer(trieMatchSwipeAware);
                took = true;
            }
        }
        else if (size() < capacity)
        {
            super.offer(trieMatchSwipeAware);
            took = true;
        }
        else
        { // drop the element of lower score, the queue's head
            // The head has the lowest proximity, so a full queue evicts it only for a strictly
            // higher one.
            if (trieMatchSwipeAware.getSwipeProximity() > ((TrieMatch)peek()).getSwipeProximity())
            {
                remove();
                super.offer(trieMatchSwipeAware);
                took = true;
            }
        }
        return took;
    }

    public IndexedBoundedQueue()
    {
        super(scoreOrder);
        capacity = 50;
        positions = new HashMap(capacity);
    }

    @Override
    protected final int indexOf(Object x)
    {
        // Any argument that is not a TrieMatch fails the cast with ClassCastException.
        Integer idx = (Integer) positions.get((TrieMatch)x);
        return (idx == null) ? -1 : (int) idx;
    }

    @Override
    protected final void setIndex(Object element, int index)
    {
        positions.put((TrieMatch) element, index);
    }

    @Override
    protected final void clearIndex()
    {
        positions.clear();
    }

    @Override
    protected final void removeIndex(Object element)
    {
        positions.remove((TrieMatch)element);
    }
}
