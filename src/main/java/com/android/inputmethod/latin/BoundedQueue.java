package com.android.inputmethod.latin;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple queue that allows a fixed number of elements to be in the queue. If
 * the capacity is exceeded, the first elements are removed to trim the queue
 * back to the desired capacity.
 */
public final class BoundedQueue implements Queue, Iterable {

	/**
	 * The desired capacity of this queue {@code > 0}.
	 */
	private final int capacity;
	/**
	 * The head is the oldest element and trimming removes from the head. Null elements are
	 * accepted, so a null from poll or peek is ambiguous.
	 */
	private final LinkedList items = new LinkedList();

	/**
	 * Constructs a bounded queue with the capacity of {@code 7}. The capacity can never be modified.
	 */
	public BoundedQueue() {
		this.capacity = 7;
	}
	
    /**
     * Trim to the queue's capacity.
     * 
     * @return {@code true} if entries were removed from the queue as a result
     *         of this call.
     */
	private boolean trimToCapacity() {
		
		// Checked before the loop because the loop changes the size.
		boolean wasTrimmed = items.size() > capacity;
		
		while (items.size() > capacity) {
			items.remove();
		}
		
		return wasTrimmed;
	}
	
	
	/**
	 * Appends {@code object} to the tail of this queue, and if more than 
	 * {@code capacity} elements now exist, the first element is removed.
	 * 
	 * @return {@code true} if the queue was changed.
	 */
	@Override
	public boolean add(Object object) {
		// LinkedList.add always returns true, so add always reports a change.
		boolean added = items.add(object);
		boolean trimmed = trimToCapacity();
		return added || trimmed;
	}

	/**
	 * Returns the current number of elements in this queue.
	 */
	@Override
	public int size() {
		return items.size();
	}

	/**
	 * Returns {@code true} if this queue is currently empty.
	 */
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Returns {@code true} if the specified object is in this queue.
	 */
	@Override
	public boolean contains(Object object) {
		return items.contains(object);
	}

	/**
	 * Returns an iterator over the elements in this queue.
	 */
	@Override
	public Iterator iterator() {
		// This is the list's own iterator, so its remove changes this queue directly.
		return items.iterator();
	}

	/**
	 * Returns a new object array containing all of the elements in this queue.
	 */
	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	/**
	 * Returns an array containing all of the elements in this queue in the
	 * array that is passed as {@code contents}.
	 * 
	 * If {@code contents.length < size()} then the {@code toArray} method will
	 * allocate memory and return a completely new array, otherwise
	 * {@code contents} will be used.
	 */
	@Override
	public Object[] toArray(Object[] contents) {
		return items.toArray(contents);
	}

	/**
	 * Removes the first occurrence of the specified object.
	 * 
	 * @return if an object was removed
	 */
	@Override
	public boolean remove(Object object) {
		return items.remove(object);
	}

	/**
	 * Returns {@code true} if this queue contains the specified collection of
	 * objects.
	 */
	@Override
	public boolean containsAll(Collection collection) {
		return items.containsAll(collection);
	}

	/**
	 * Adds the specified collection of objects at the end of this queue.
	 * 
	 * If more than {@code capacity} elements now exist, the first {@code n}
	 * elements are removed.
	 */
	@Override
	public boolean addAll(Collection collection) {
		// Only add, addAll and offer trim. Adding three items to a full queue of 7 drops the three
		// oldest. Removal methods never need to trim.
		boolean added = items.addAll(collection);
		boolean trimmed = trimToCapacity();
		// An empty collection on a queue that is not over capacity returns false.
		return added || trimmed;
	}

	/**
	 * Removes every element that is contained in the specified collection.
	 * 
	 * @return true if this queue is changed by this operation
	 */
	@Override
	public boolean removeAll(Collection collection) {
		return items.removeAll(collection);
	}

	/**
	 * Removes all objects from this queue which do not occur in the specified
	 * collection.
	 * 
	 * @return true if this queue changed as a result of this method
	 */
	@Override
	public boolean retainAll(Collection collection) {
		return items.retainAll(collection);
	}

	/**
	 * Removes all elements from this queue.
	 */
	@Override
	public void clear() {
		items.clear();
	}

	/**
	 * Inserts the specified object at the end of this queue. If more
	 * than {@code capacity} elements now exist, the first element is removed.
	 */
	@Override
	public boolean offer(Object obj) {
		// offer never rejects; when the queue is full, the oldest element makes room instead.
		boolean offered = items.offer(obj);
		boolean trimmed = trimToCapacity();
		return offered || trimmed;
	}

	/**
	 * Removes and returns the head of this queue.
	 * 
	 * @return the element at the head of this queue
	 * 
	 * @throws NoSuchElementException
	 *             if this queue is empty
	 */
	@Override
	public Object remove() {
		return items.remove();
	}

	/**
	 * Returns and removes the head of this queue.
	 * 
	 * @return the element at the head of this queue, or {@code null} if this
	 *         queue is empty
	 */
	@Override
	public Object poll() {
		return items.poll();
	}

	/**
	 * Returns but does not remove the head of this queue.
	 * 
	 * @return the element at the head of this queue
	 * 
	 * @throws NoSuchElementException
	 *             if this queue is empty
	 */
	@Override
	public Object element() {
		return items.element();
	}

	/**
	 * Returns but does not remove the head of this queue.
	 * 
	 * @return the element at the head of this queue, or {@code null} if this
	 *         queue is empty
	 */
	@Override
	public Object peek() {
		return items.peek();
	}


}
