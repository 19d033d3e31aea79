/*
 * Keeps a growable list of ints as a backing array plus a logical length. add, addAt, fill and
 * append can write past the end, and they grow both the array and the length as needed. Capacity
 * only grows, either by doubling or to the size asked, whichever is larger; reset is the only way
 * to shrink it. getValues and getArray hand out the backing array itself, so readers must stop at
 * getLength.
 */
package com.android.inputmethod.latin;

import java.util.Arrays;

/** An int array that grows as values are added; the samples of one coordinate of a stroke. */
public final class SampleRing {
    private int[] values;
    private int length;

    public SampleRing(int capacity) {
        reset(capacity);
    }

    /** Sets index i to value, growing the array and the length to cover it. */
    public void addAt(int i, int value) {
        if (i >= length) {
            ensureCapacity(i + 1);
            // Slots between the old length and i keep whatever the array held: zeros in a fresh
            // array, or values left behind after setLength shrank the length.
            length = i + 1;
        }
        values[i] = value;
    }

    public void add(int value) {
        addAt(length, value);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            // Doubling keeps repeated add calls cheap: a full array of 4 grows to max(5, 8) = 8,
            // while from capacity 0 it grows to exactly the size asked.
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    public int getLength() {
        return length;
    }

    public int size() {
        return length;
    }

    public void setLength(int newLength) {
        ensureCapacity(newLength);
        length = newLength;
    }

    public void reset(int capacity) {
        values = new int[capacity];
        length = 0;
    }

    public int[] getValues() {
        return values;
    }

    public int[] getArray() {
        return values;
    }

    public void copyFrom(SampleRing other) {
        // Copies the whole backing array, including slots past other's length, so the capacity
        // matches other's.
        values = Arrays.copyOf(other.values, other.values.length);
        length = other.length;
    }

    public void merge(SampleRing other) {
        append(other, 0, other.length);
    }

    /** Appends count values of other starting at start. */
    public void append(SampleRing other, int start, int count) {
        if (count > 0) {
            ensureCapacity(length + count);
            System.arraycopy(other.values, start, values, length, count);
            length += count;
        }
    }

    /** Writes value count times from start, growing the length when needed. */
    public void fill(int value, int start, int count) {
        // A negative count makes Arrays.fill throw; a start past the length leaves the gap as the
        // array held it.
        ensureCapacity(start + count);
        Arrays.fill(values, start, start + count, value);
        length = Math.max(length, start + count);
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(values, length));
    }
}
