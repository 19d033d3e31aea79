/*
 * Keeps pointer samples as four parallel SampleRings of x, y, id and time, all created with the
 * same capacity. Every mutator applies one operation to all four rings so their lengths stay
 * aligned, and getSize relies on this by reporting only the x length.
 */
package com.android.inputmethod.latin;

public final class PointerSamples
{
    private final int size;
    private final SampleRing xs;
    private final SampleRing ys;
    private final SampleRing ids;
    private final SampleRing times;

    public PointerSamples(int i)
    {
        size = i;
        xs = new SampleRing(i);
        ys = new SampleRing(i);
        ids = new SampleRing(i);
        times = new SampleRing(i);
    }

    public final void addSample(int i, int j, int k)
    {
        // Writes x and y at index i; id and time are stored as 0 here.
        xs.addAt(i, j);
        ys.addAt(i, k);
        ids.addAt(i, 0);
        times.addAt(i, 0);
    }

    public final void copyFrom(PointerSamples pointersamples)
    {
        xs.copyFrom(pointersamples.xs);
        ys.copyFrom(pointersamples.ys);
        ids.copyFrom(pointersamples.ids);
        times.copyFrom(pointersamples.times);
    }

    public final void mergeFrom(PointerSamples pointersamples)
    {
        xs.merge(pointersamples.xs);
        ys.merge(pointersamples.ys);
        ids.merge(pointersamples.ids);
        times.merge(pointersamples.times);
    }

    public final void interpolate(int i, SampleRing sourceTimes, SampleRing sourceXs, SampleRing sourceYs, int j, int k)
    {
        // A zero count returns before touching any ring.
        if(k == 0) return;
        xs.append(sourceXs, j, k);
        ys.append(sourceYs, j, k);
        // ids has no source ring: it is filled with pointer id i, given its own current length and
        // the count k. The other three rings copy k values from index j of their sources.
        ids.fill(i, ids.getLength(), k);
        times.append(sourceTimes, j, k);
    }

    public final void resetSamples()
    {
        int i = size;
        // Resetting uses the capacity passed to the constructor.
        xs.reset(i);
        ys.reset(i);
        ids.reset(i);
        times.reset(i);
    }

    public final int getSize()
    {
        return xs.getLength();
    }

    public final int[] getXs()
    {
        return xs.getValues();
    }

    public final int[] getYs()
    {
        return ys.getValues();
    }

    public final int[] getIds()
    {
        return ids.getValues();
    }

    public final int[] getTimes()
    {
        return times.getValues();
    }

    @Override
    public final String toString()
    {
        // The text form gives the size and then each ring's own string form.
        return (new StringBuilder("size=")).append(xs.getLength()).append(" id=").append(ids).append(" time=").append(times).append(" x=").append(xs).append(" y=").append(ys).toString();
    }
}
