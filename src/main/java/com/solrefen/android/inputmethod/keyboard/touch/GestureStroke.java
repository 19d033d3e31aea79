/*
 * Records one pointer's stroke in two sets of parallel time, x and y rings. The recognition set
 * keeps a point only after it moved more than samplingDistance key widths; the trail set is
 * sampled by trailParams. startStroke clears both and must come before addPoint, which also tracks
 * the first fast move and the last slow major point that isGestureDetected and appendStrokeTo
 * read. batchSize and trailSent count what was already handed out, so each append call passes on
 * only new points.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import com.android.inputmethod.latin.PointerSamples;
import com.android.inputmethod.latin.SampleRing;

/**
 * The points of one pointer's stroke: all of them for recognition, and a sparser copy for the
 * drawn trail. Times are ms since the first pointer of the gesture went down.
 */
public class GestureStroke {
    private final int pointerId;
    private final GestureStrokeParams params;
    private final GestureTrailParams trailParams;
    /**
     * The three rings of a set grow together and share indexes: index i in times, xs and ys is one
     * point.
     */
    private final SampleRing times = new SampleRing(128), xs = new SampleRing(128), ys = new SampleRing(128);
    private final SampleRing trailTimes = new SampleRing(128), trailXs = new SampleRing(128), trailYs = new SampleRing(128);
    /**
     * batchSize counts recognition points already passed to PointerSamples, recognitionSize is the
     * point count at the last slow major point, and trailSent counts trail samples already copied
     * out.
     */
    private int keyWidth, minY, maxY, strokeId, batchSize, recognitionSize, trailSent;
    private int majorTime, majorX, majorY, fastMoveTime, lastTrailX, lastTrailY;
    private float trailDistance;
    private boolean afterFastTyping, fastMove;

    protected GestureStroke(int pointerId, GestureStrokeParams params, GestureTrailParams trailParams) {
        this.pointerId = pointerId;
        this.params = params;
        this.trailParams = trailParams;
    }

    /** Points up to a quarter of the keyboard height above it still count as on the keyboard. */
    public final void setKeyboardGeometry(int keyWidth, int keyboardHeight) {
        this.keyWidth = keyWidth;
        // Example: a height of 400 gives minY -100 and maxY 400, so y from -100 up to 399 counts
        // as on the keyboard.
        minY = -(int) (keyboardHeight * 0.25f);
        maxY = keyboardHeight;
    }

    public final void startStroke(int x, int y, long downTime, long firstDownTime, long lastTypingTime) {
        times.setLength(0);
        xs.setLength(0);
        ys.setLength(0);
        trailTimes.setLength(0);
        trailXs.setLength(0);
        trailYs.setLength(0);
        batchSize = recognitionSize = trailSent = fastMoveTime = majorTime = 0;
        fastMove = false;
        trailDistance = 0;
        strokeId++;
        // Selects the decaying thresholds in isGestureDetected; with wordWindow 350, a down 200 ms
        // after the last typed letter sets it.
        afterFastTyping = downTime - lastTypingTime < params.wordWindow;
        // The first point is major, and the empty rings make addPoint keep it in both sets.
        addPoint(x, y, (int) (downTime - firstDownTime), true);
    }

    public final int getPointCount() {
        return times.getLength();
    }

    /** Adds a point; returns false when it lies off the keyboard. */
    public final boolean addPoint(int x, int y, int time, boolean isMajor) {
        trailDistance += (float) Math.hypot(x - lastTrailX, y - lastTrailY);
        lastTrailX = x;
        lastTrailY = y;
        // The first trail sample is always kept. After that, with keyWidth 100 and
        // samplingDistance 0.1, a sample is taken once the path since the last one reaches 10 px,
        // and the running distance restarts at zero.
        if (trailTimes.getLength() == 0 || trailDistance >= trailParams.samplingDistance * keyWidth) {
            trailDistance = 0;
            trailTimes.add(time);
            trailXs.add(x);
            trailYs.add(y);
        }
        int size = times.getLength();
        if (size == 0) {
            append(x, y, time);
        } else {
            int last = size - 1;
            // Measured from the last kept point and truncated to int before the checks below.
            int distance = (int) Math.hypot(x - xs.getValues()[last], y - ys.getValues()[last]);
            int elapsed = time - times.getValues()[last];
            // Only the first fast move is recorded. Example: keyWidth 100 needs 150 px/s; 20 px in
            // 10 ms is 2000 px/s and sets fastMoveTime.
            if (!fastMove && elapsed > 0 && distance * 1000f / elapsed >= params.fastMoveSpeed * keyWidth) {
                fastMove = true;
                fastMoveTime = time;
            }
            // With keyWidth 100 the limit is about 16.7 px, so a point is kept from 17 px on;
            // closer points are dropped but still fed the fast-move check above.
            if (distance > params.samplingDistance * keyWidth) {
                append(x, y, time);
            }
        }
        if (isMajor) {
            int elapsed = time - majorTime;
            // A major point slower than recognitionSpeed since the previous major point marks the
            // set up to here as ready; at keyWidth 100 that means under 550 px/s. An elapsed time
            // of zero skips the check, which avoids dividing by zero.
            if (elapsed > 0 && Math.hypot(x - majorX, y - majorY) * 1000f / elapsed < params.recognitionSpeed * keyWidth) {
                recognitionSize = times.getLength();
            }
            majorTime = time;
            majorX = x;
            majorY = y;
        }
        // Only y is range-checked; x is not tested.
        return y >= minY && y < maxY;
    }

    private void append(int x, int y, int time) {
        times.add(time);
        xs.add(x);
        ys.add(y);
    }

    /** A gesture once the stroke moved fast and went far enough for long enough. */
    public final boolean isGestureDetected() {
        int size = times.getLength();
        if (!fastMove || size == 0) {
            return false;
        }
        int last = size - 1;
        int elapsed = times.getValues()[last] - times.getValues()[0];
        int since = times.getValues()[last] - fastMoveTime;
        // Without fast typing before the stroke, the end thresholds apply at once; otherwise both
        // thresholds fall linearly from their From to their To values over thresholdDecay ms after
        // the fast move.
        boolean decayed = !afterFastTyping || since >= params.thresholdDecay;
        float timeThreshold = decayed ? params.timeThresholdTo
                : params.timeThresholdFrom - (params.timeThresholdFrom - params.timeThresholdTo) * since / params.thresholdDecay;
        float distanceThreshold = keyWidth * (decayed ? params.distanceThresholdTo
                : params.distanceThresholdFrom - (params.distanceThresholdFrom - params.distanceThresholdTo) * since / params.thresholdDecay);
        // Uses the straight line from the first to the last kept point, not the path length.
        return elapsed >= timeThreshold
                && Math.hypot(xs.getValues()[last] - xs.getValues()[0], ys.getValues()[last] - ys.getValues()[0]) >= distanceThreshold;
    }

    /** Repeats the last point at a later time, so a resting finger still moves the stroke on. */
    public final void addElapsedTime(int time) {
        int last = times.getLength() - 1;
        if (last >= 0) {
            // Goes into the recognition set only and bypasses the sampling-distance check; before
            // the first point nothing happens.
            append(xs.getValues()[last], ys.getValues()[last], time);
        }
    }

    public final boolean isBatchDue(long now, long lastRecognitionTime) {
        // The test is strict: with recognitionTime 100 and the last recognition at 1000, a batch
        // is due from 1001.
        return now > lastRecognitionTime + params.recognitionTime;
    }

    /** Appends the points up to the last slow point that were not appended yet. */
    public final void appendStrokeTo(PointerSamples out) {
        appendTo(out, recognitionSize);
    }

    public final void appendAllPointsTo(PointerSamples out) {
        appendTo(out, times.getLength());
    }

    private void appendTo(PointerSamples out, int size) {
        // Only points beyond batchSize are passed, so repeated calls never send a point twice; a
        // size not above batchSize does nothing.
        if (size > batchSize) {
            out.interpolate(pointerId, times, xs, ys, batchSize, size - batchSize);
            batchSize = size;
        }
    }

    /** Identifies the stroke; a new down starts a new one. */
    public final int getKeyCode() {
        return strokeId;
    }

    /** Appends the trail samples taken since the last call. */
    public final void appendPoints(SampleRing outTimes, SampleRing outXs, SampleRing outYs) {
        int count = trailTimes.getLength() - trailSent;
        if (count > 0) {
            // Copies from trailSent onward and then moves trailSent to the end, so each sample
            // goes out once per stroke; startStroke resets it.
            outTimes.append(trailTimes, trailSent, count);
            outXs.append(trailXs, trailSent, count);
            outYs.append(trailYs, trailSent, count);
            trailSent = trailTimes.getLength();
        }
    }

    /** The trail is drawn straight between samples; returns where the last segment starts. */
    public final int appendTrailPoints(int lastIndex, SampleRing outTimes, SampleRing outXs, SampleRing outYs) {
        // Reads only lastIndex and the length of outTimes. Example: lastIndex 3 with 10 entries
        // returns 9.
        return Math.max(lastIndex, outTimes.getLength() - 1);
    }
}
