/*
 * Holds the last four touch samples in a fixed ring, each an x, y and time stored at the same slot
 * of three parallel arrays. When full, add overwrites the oldest sample, and readers address
 * samples by position counted from the oldest.
 */
package com.android.inputmethod.latin;

final class MotionSampleBuffer {
    private final float[] xs;
    private final float[] ys;
    private final long[] times;
    /**
     * count is the number of live samples (0 to 4), readIndex is the oldest slot and writeIndex is
     * the next slot to fill.
     */
    private final int capacity;
    private int count;
    private int readIndex;
    private int writeIndex;

    public MotionSampleBuffer() {
        this.capacity = 4;
        this.xs = new float[capacity];
        this.ys = new float[capacity];
        this.times = new long[capacity];
        this.clear();
    }

    public final void clear() {
        this.writeIndex = 0;
        this.readIndex = 0;
        this.count = 0;
    }

    public final int size() {
        return this.count;
    }

    /**
     * Position 0 is the oldest sample; after five adds readIndex is 1, so getX(0) returns the
     * second sample added.
     */
    private int toIndex(final int i) {
        return (this.readIndex + i) % this.capacity;
    }

    private int nextIndex(final int i) {
        return (i + 1) % this.capacity;
    }

    public final void add(final float x, final float y, final long time) {
        this.xs[this.writeIndex] = x;
        this.ys[this.writeIndex] = y;
        this.times[this.writeIndex] = time;
        this.writeIndex = this.nextIndex(this.writeIndex);
        // Once full, count stays at 4 and readIndex advances to drop the oldest sample.
        if (this.count < this.capacity) {
            this.count++;
        } else {
            this.readIndex = this.nextIndex(this.readIndex);
        }
    }

    public final float getX(final int i) {
        return xs[this.toIndex(i)];
    }

    public final float getY(final int i) {
        return ys[this.toIndex(i)];
    }

    public final long getTime(final int i) {
        return times[this.toIndex(i)];
    }

    /**
     * Expects size() > 0, which callers check first; on an empty buffer count would go negative.
     */
    public final void removeOldest() {
        this.count--;
        this.readIndex = this.nextIndex(this.readIndex);
    }
}
