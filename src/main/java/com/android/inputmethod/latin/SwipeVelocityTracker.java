/*
 * Estimates swipe velocity in pixels per second from touch events. addMovement feeds each event's
 * historical points and then its current point into a four-slot MotionSampleBuffer, dropping
 * samples more than 200 ms older than the newest; a down event clears it. computeVelocity derives
 * the velocity from the kept samples, and the getters return it until the next computation.
 */
package com.android.inputmethod.latin;

import android.view.MotionEvent;

final class SwipeVelocityTracker {
    final MotionSampleBuffer samples;
    private float velocityX;
    private float velocityY;
    
    public SwipeVelocityTracker() {
        samples = new MotionSampleBuffer();
    }

    /**
     * Register the movement events for the calculation of velocity
     * @param e motion event
     */
    public final void addMovement(MotionEvent e) {
        // Action 0 is MotionEvent.ACTION_DOWN, which starts a new gesture with an empty buffer.
        if (e.getAction() != 0) {
            long eventTime = e.getEventTime();

            final int len = e.getHistorySize();
            // Historical points go in first so the sample times stay ascending.
            for (int i = 0; i < len; i++) {
                final float x = e.getHistoricalX(i);
                final float y = e.getHistoricalY(i);
                final long t = e.getHistoricalEventTime(i);
                addSample(x, y, t);
            }
            addSample(e.getX(), e.getY(), eventTime);
        } else {
            samples.clear();
        }
    }

    static final long DEFAULT_SAMPLE_LIFETIME_MS = 200;

    private void addSample(final float x, final float y, final long time) {
        final MotionSampleBuffer buffer = this.samples;
        // remove old samples and prevent overflow
        final long expire = time - DEFAULT_SAMPLE_LIFETIME_MS;
        // Expired samples go before each add: a new sample at t = 500 drops those before 300.
        while (buffer.size() > 0 && (buffer.getTime(0) < expire)) {
            buffer.removeOldest();
        }
        buffer.add(x, y, time);
    }

    /**
     * Calculate the velocity of swipe
     */
    public final void computeVelocity() {
        // Velocity is 0 with fewer than two samples. Each later sample is compared with the oldest
        // one, and the result is averaged with the running value: x 0 at 0 ms, then 10 at 10 ms
        // gives 1000 px/s, then 30 at 20 ms gives 1500, averaged to 1250.
        float vx = 0.0f, vy = 0.0f;
        final MotionSampleBuffer buffer = this.samples;
        float x = buffer.getX(0);
        float y = buffer.getY(0);
        long start = buffer.getTime(0);
        int n = buffer.size();
        for (int i = 1; i < n; i++) {
            int ms = (int) (buffer.getTime(i) - start);
            float xv;
            float yv;
            // Samples with the same time as the oldest are skipped to avoid dividing by zero.
            if (ms != 0) {
                xv = ((buffer.getX(i) - x) / ms) * 1000.0f;
                if (vx != 0.0f) {
                    xv = (xv + vx) * 0.5f;
                }
                yv = ((buffer.getY(i) - y) / ms) * 1000.0f;
                if (vy != 0.0f) {
                    yv = (yv + vy) * 0.5f;
                }
                vx = xv;
                vy = yv;
            }
        }
        // Infinite values are clamped to ±Float.MAX_VALUE.
        this.velocityX = vx < 0.0f ? Math.max(vx, -Float.MAX_VALUE) : Math.min(vx,
            Float.MAX_VALUE);
        this.velocityY = vy < 0.0f ? Math.max(vy, -Float.MAX_VALUE) : Math.min(vy,
            Float.MAX_VALUE);
    }

    public final float getVelocityX() {
        return velocityX;
    }

    public final float getVelocityY() {
        return velocityY;
    }
}
