package com.solrefen.queue;

import java.util.ArrayDeque;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the queued elements. No ordering of elements is guaranteed.
 */
final class HeapIterator implements Iterator
{
    final AbstractHeapQueue queue;
    private int cursor;
    private int lastIndex;
    private ArrayDeque deferred;
    private Object lastPolled;
    private int expectedModCount;

    HeapIterator(AbstractHeapQueue queue)
    {
        this.queue = queue;
        cursor = 0;
        lastIndex = -1;
        deferred = null;
        lastPolled = null;
        expectedModCount = queue.modCount;
    }

    public final boolean hasNext()
    {
        // Does not check for concurrent modification; next does.
        return cursor < queue.size || (deferred != null && !deferred.isEmpty());
    }

    /**
     * Returns the next element in the iteration.
     *
     * @throws NoSuchElementException if there are no more elements
     */
    public final Object next()
    {
        if (expectedModCount != queue.modCount)
            throw new ConcurrentModificationException();
        if (cursor < queue.size)
            return queue.elements[lastIndex = cursor++];
        if (deferred != null)
        {
            // Deferred elements have no stable slot, so remove falls back to lastPolled.
            lastIndex = -1;
            if ((lastPolled = deferred.poll()) != null)
                return lastPolled;
        }
        throw new NoSuchElementException();
    }

    // Elements that a removal moves to an already visited position are deferred
    // and returned after the array has been traversed.
    public final void remove()
    {
        if (expectedModCount != queue.modCount)
            throw new ConcurrentModificationException();
        if (lastIndex != -1)
        {
            Object moved = queue.removeAt(lastIndex);
            lastIndex = -1;
            // A null result means this slot now holds an element not yet visited, or the array
            // shrank past it.
            if (moved == null)
                cursor--; // Read the moved item which came in our place
            else
            {
                if (deferred == null)
                    deferred = new ArrayDeque();
                deferred.add(moved);
            }
        }
        else if (lastPolled != null)
        {
            // Removed by reference, since its position is no longer known.
            queue.removeItem(lastPolled);
            lastPolled = null;
        }
        else
            throw new IllegalStateException();
        // Resyncing the count lets the iterator's own removal pass the next modification check.
        expectedModCount = queue.modCount;
    }
}
