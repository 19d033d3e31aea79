/*
 * Read-only Collection of Word objects backed by an unmodifiable view of the list given at
 * construction. Query methods delegate to that view, while every mutator throws
 * UnsupportedOperationException. The view wraps the caller's list rather than copying it, so later
 * changes the caller makes to that list show through here. equals and hashCode compare only the
 * wrapped lists.
 */
package com.solrefen.api.prediction;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a read-only list of words.
 */
public abstract class WordList implements Collection {

    /**
     * This is the list of words contained by this object. They are maintained
     * in the order that was specified at the time of construction.
     */
    List words;

    /**
     * {@inheritDoc}
     */
    public boolean add(Object o) {
        // Throws whatever the argument, like every other mutator here.
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a new word list with the specified list of words.
     * 
     * @param words
     *            the words in the list. Cannot be null or contain nulls.
     */
    public WordList(List words) {
        super();
        // A null list or a null element is rejected; an empty list is allowed here, and
        // WordSequence adds that check.
        if (words == null) {
            throw new IllegalArgumentException("The word list cannot be null");
        } else if (words.contains(null)) {
            throw new IllegalArgumentException(
                    "The word list cannot contain nulls");
        }
        // The view blocks changes made through this object but still reflects changes to the
        // original list.
        this.words = Collections.unmodifiableList(words);
    }

    /**
     * Returns the words in this list.
     * 
     * @return the complete list of words contained by this object. The list
     *         cannot be modified by the caller.
     */
    public final List getWords() {
        // Modification attempts on the returned list throw UnsupportedOperationException.
        return words;
    }
    
    /**
     * {@inheritDoc}
     * 
     * This implementation returns a read-only iterator for the words in this
     * list.
     */
    public Iterator iterator() {
        return words.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return words.size();
    }

    @Override
    public boolean equals(Object obj) {
        // Any two WordList subclasses with equal element lists are equal; list equality depends on
        // order.
        return (obj != null && obj instanceof WordList) ? words
                .equals(((WordList) obj).words) : false;
    }

    @Override
    public int hashCode() {
        return words.hashCode();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        boolean first = true;
        for (Iterator iter = words.iterator(); iter.hasNext();) {
            // Each element is cast to Word, so a non-Word element throws ClassCastException here;
            // words "a" and "b" print as "{a,b}".
            Word word = (Word) iter.next();
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(word.toString());
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object o) {
        return words.contains(o);
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsAll(Collection object) {

        return words.containsAll(object);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return words.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray() {
        // Returns a new array, so changing it does not change this list.
        return words.toArray();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray(Object[] objects) {
        return words.toArray(objects);
    }
}
