package com.solrefen.util;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A {@link PriorityQueue} based, capped, priority heap implementation.<br/>
 */
public final class CappedPriorityQueue extends PriorityQueue
{

    /**
     * The highest size that will ever be allowed.
     */
    protected final int capacity;
    /**
     * Control whether this collection should contain only unique items.
     */
    protected boolean uniqueOnly;

    /**
     * @param capacity     - the size of the queue
     * @param scoreFactory - the scoring the decision is based on
     */
    public CappedPriorityQueue(int capacity, Comparator scoreFactory)
    {
        super(capacity, scoreFactory);
        this.capacity = capacity;
    }

    /**
     * Creates a queue that accepts only unique items.
     *
     * @param capacity     - the size of the queue
     * @param scoreFactory - the scoring the decision is based on
     * @param uniqueFlag   - marker selecting this constructor
     */
    public CappedPriorityQueue(int capacity, Comparator scoreFactory, byte uniqueFlag)
    {
        // The flag value is ignored; the extra parameter only selects this constructor.
        super(capacity, scoreFactory);
        this.capacity = capacity;
        this.uniqueOnly = true;
    }

    public final boolean add(Object wrapper)
    {
        return offer(wrapper);
    }

    public final boolean offer(Object o)
    {
        boolean ok = false;
        if (size() == capacity)
        {
            // Strict comparison, so when full an element scoring equal to the head is rejected.
            if (comparator().compare(o, peek()) > 0)
            {// not lesser
                // Uniqueness is checked after the score test, so the linear contains scan runs
                // only for candidates that would get in.
                if (uniqueOnly && contains(o))
                    return false;
                // The head is removed before the insert, so size never exceeds capacity.
                super.remove();
                ok = true;
            }
        }
        else {
            if (uniqueOnly && contains(o))
                return false;
            ok = true;
        }
        if (ok)
            super.offer(o);
        return ok;
    }
}
