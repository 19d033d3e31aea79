package com.solrefen.queue;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A fixed-capacity (50 elements) heap queue that orders elements according to the specified Comparator,
 * or by their natural ordering if the comparator is null.
 * Subclasses are notified of every element position so they can keep an index of the elements.
 * The specific order of elements that compare equal is not guaranteed.
 */
@SuppressWarnings({"NonSerializableFieldInSerializableClass"})
public abstract class AbstractHeapQueue extends AbstractQueue implements Serializable
{

    /**
     * Priority queue represented as a balanced binary heap: the two children of queue[n] are always queue[2*n+1] and queue[2*(n+1)].  The
     * priority queue is ordered by the comparator, so the
     * lowest element is in queue[0].
     */
    protected Object[] elements;

    /**
     * The comparator, or null if priority queue uses the elements'
     * Comparable implementation.
     */
    private final Comparator comparator;

    /**
     * The number of elements in the priority queue.
     */
    int size;
    /**
     * The number of times this priority queue has been <i>structurally
     * modified</i>.
     */
    transient int modCount = 0;

    /**
     * Creates a <tt>AbstractHeapQueue</tt> with a capacity of 50 elements
     * that orders its elements according to the specified comparator.
     *
     * @param comparator the comparator with which to compare elements,
     *                   or null to use the elements' natural ordering.
     */
    public AbstractHeapQueue(Comparator comparator)
    {
        // The array never grows, so offer refuses a 51st element instead of resizing.
        elements = new Object[50];
        this.comparator = comparator;
    }

    /**
     * @see #offer(Object)
     */
    public boolean add(Object o)
    {
        return offer(o);
    }

    /**
     * Inserts the specified element into this priority queue.
     *
     * @return <tt>true</tt> if the element was inserted, <tt>false</tt> if the queue is full
     * @throws ClassCastException if the specified element cannot be compared
     *                            with elements currently in the priority queue according
     *                            to the priority queue's ordering
     * @throws NullPointerException if the specified element is null
     */
    public boolean offer(Object object)
    {
        if (null == object)
            throw new NullPointerException();

        boolean offered = false;
        // Counted before the capacity check, so even a refused offer invalidates open iterators.
        ++modCount;
        int i = size;
        if (i < elements.length)
        {
            size = i + 1;
            // The first element needs no comparison and goes straight to the root.
            if (i == 0)
            {
                elements[0] = object;
                setIndex(object, 0);
            }
            else
                siftUp(i, object);
            offered = true;
        }
        return offered;
    }

    protected abstract void setIndex(Object object, int index);

    protected abstract void clearIndex();

    public Object peek()
    {
        return (size == 0) ? null : elements[0];
    }

    /**
     * Finds the index of an element equal to the given one by linear search;
     * subclasses may override this with an index lookup.
     */
    protected int indexOf(Object search)
    {
        // Falls back to equals, and a null search always yields -1.
        if (search != null)
        {
            for (int i = 0; i < size; i++)
                if (search.equals(elements[i]))
                    return i;
        }
        return -1;
    }

    /**
     * Removes the specified element from the queue, located through {@link #indexOf(Object)}, and may
     * reorder the queue to correctly maintain it's order.
     *
     * @param search the element to remove
     * @return <tt>false</tt> if the specified element is not in the queue.
     */
    public boolean remove(Object search)
    {
        // Removal is by equality through indexOf, unlike removeItem, which matches the exact
        // reference.
        int index = indexOf(search);
        boolean removed = false;
        if (index != -1)
        {
            removeAt(index);
            removed = true;
        }
        return removed;
    }

    /**
     * Removes the specified element from the queue according to reference, and may
     * reorder the queue to correctly maintain it's order.
     * <br/>
     * Used by {@link HeapIterator#remove()}.
     */
    final boolean removeItem(Object search)
    {
        boolean removed = false;
        int index = 0;
        for (; index < size; index++)
        {
            // Identity comparison, so an equal but distinct element is left in place.
            if (search == elements[index])
            {
                removeAt(index);
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Returns <tt>true</tt> if this queue contains the specified element.
     * More formally, returns <tt>true</tt> if and only if this queue contains
     * at least one element <tt>e</tt> such that <tt>o.equals(e)</tt>.
     *
     * @param o object to be checked for containment in this queue.
     * @return <tt>true</tt> if this queue contains the specified element.
     */
    public boolean contains(Object o)
    {
        return indexOf(o) != -1;
    }

    /**
     * Returns an iterator over the elements in this queue. The iterator
     * does not return the elements in any particular order, and throws a
     * ConcurrentModificationException if the queue is modified other than through the iterator.
     *
     * @return an iterator over the elements in this queue.
     */
    public Iterator iterator()
    {
        return new HeapIterator(this);
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    public int size()
    {
        return size;
    }

    /**
     * Removes all of the elements from this collection.
     * This queue will be empty after this call returns.
     */
    public void clear()
    {
        ++modCount;
        // Slots are nulled so the array drops its references, and the subclass index is cleared as
        // well.
        for (int i = 0; i < size; i++)
            elements[i] = null;
        clearIndex();
        size = 0;
    }

    /**
     * Removes and returns the head of the queue.
     * Returns <tt>null</tt> if the queue is empty.
     *
     * @return head of this queue, or <tt>null</tt> if this queue is empty.
     */
    public Object poll()
    {
        if (size == 0) return null;
        // The last element is taken out and sifted down from the root to fill the hole the head
        // leaves.
        int s = --size;
        ++modCount;
        Object result = elements[0];
        Object x = elements[s];
        removeIndex(x);
        elements[s] = null;
        if (s != 0)
        {
            removeIndex(result);
            siftDown(0, x);
        }
        return result;
    }

    /**
     * Removes the element at the given index.
     *
     * @param i - the index at which the item is removed.
     * @return the last element of the heap if it was moved to a position before <tt>i</tt>, otherwise null
     */
    Object removeAt(int i)
    {
        assert (i >= 0) && (i < size);
        ++modCount;
        int s = --size;
        // The hole is the last slot, so the heap order is untouched.
        if (s == i)
        { // removed and no need to sift up or down
            removeIndex(elements[i]);
            elements[i] = null;
        }
        else
        {
            // The last element fills the hole and first sinks. Only if it stayed put can it need
            // to rise, being smaller than the hole's parent. With size 7, removing slot 4 moves
            // slot 6 there, and if it is below slot 1 it climbs.
            removeIndex(elements[i]);
            Object moved = elements[s];
            // Its old index entry is dropped here and rewritten by setIndex during the sift.
            removeIndex(elements[s]);
            elements[s] = null;
            siftDown(i, moved);
            if (elements[i] == moved)
            {
                siftUp(i, moved);
                // Returned only when it rose to a slot before i, which an iterator past i has
                // already visited.
                if (elements[i] != moved)
                    return moved;
            }
        }
        return null;
    }

    protected abstract void removeIndex(Object object);

    void siftUp(int k, Object x)
    {
        if (comparator != null)
        {
            while (k > 0)
            {
                // Parent of slot k: for k = 5 and k = 6 this is 2.
                int parent = (k - 1) >>> 1;
                Object parentElement = elements[parent];
                // Stops on ties, so an element never climbs past an equal parent.
                if (comparator.compare(x, parentElement) >= 0)
                    break;

                // Every move goes through setIndex, so the subclass index matches the array.
                setIndex(parentElement, k);
                elements[k] = parentElement;

                k = parent;
            }
            setIndex(x, k);
            elements[k] = x;
        }
        else
        {
            // Without a comparator, elements must implement Comparable or this cast throws
            // ClassCastException.
            Comparable key = (Comparable) x;
            while (k > 0)
            {
                int parent = (k - 1) >>> 1;
                Object parentElement = elements[parent];
                if (key.compareTo(parentElement) >= 0)
                    break;

                setIndex(parentElement, k);
                elements[k] = parentElement;

                k = parent;
            }
            setIndex(key, k);
            elements[k] = key;
        }
    }

    private void siftDown(int k, Object x)
    {
        if (comparator != null)
        {
            // Slots from size/2 upward are leaves; with size 7, only slots 0 to 2 have children.
            int half = size >>> 1;
            while (k < half)
            {
                int child = (k << 1) + 1;
                Object c = elements[child];
                int right = child + 1;
                // Takes the smaller child, so the one moved up is no greater than its sibling.
                if (right < size &&
                        comparator.compare(c, elements[right]) > 0)
                    c = elements[child = right];
                // Stops on ties, keeping equal elements where they are.
                if (comparator.compare(x, c) <= 0)
                    break;

                setIndex(c, k);
                elements[k] = c;

                k = child;
            }
            setIndex(x, k);
            elements[k] = x;
        }
        else
        {
            Comparable key = (Comparable) x;
            int half = size >>> 1;        // loop while a non-leaf
            while (k < half)
            {
                int child = (k << 1) + 1; // assume left child is least
                Object c = elements[child];
                int right = child + 1;
                if (right < size &&
                        ((Comparable) c).compareTo(elements[right]) > 0)
                    c = elements[child = right];
                if (key.compareTo(c) <= 0)
                    break;

                setIndex(c, k);
                elements[k] = c;

                k = child;
            }
            setIndex(key, k);
            elements[k] = key;
        }
    }

}
