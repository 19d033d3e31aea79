/*
 * Tracks key-press timestamps to decide whether a time falls within the word window after the last
 * letter, and whether it falls within the pause window after pauseEnd. recordKeyPress has to be
 * called for every key so that previousTime stays current, and isPaused compares previousTime
 * against the mark set by setPauseEnd.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.inputmethod.keyboard.touch.GestureStrokeParams;

final class KeyTimingTracker {
    private final int pauseWindow;
    private long pauseEnd;
    private long previousTime;
    private long lastLetterTime;
    private final int wordWindow;

    public KeyTimingTracker(InputSettings params, GestureStrokeParams config) {
        this.pauseWindow = params.limit;
        this.wordWindow = config.wordWindow;
    }

    public final boolean isWithinWindow(long delta) {
        return delta - this.lastLetterTime < ((long) this.wordWindow);
    }

    private boolean isPaused() {
        return this.previousTime >= this.pauseEnd;
    }

    public final void recordKeyPress(int keyCode, long delta) {
        if (Character.isLetter(keyCode)) {
            // A letter moves lastLetterTime if the previous press was at or after pauseEnd, or
            // came within wordWindow of this one; for example, with a window of 300, a previous
            // press at 1000 and this one at 1200, it is updated.
            if (isPaused() || delta - this.previousTime < ((long) this.wordWindow)) {
                this.lastLetterTime = delta;
            }
        } else if (delta - this.lastLetterTime < ((long) this.wordWindow)) {
            this.lastLetterTime = delta;
        }
        this.previousTime = delta;
    }

    public final void setPauseEnd(long delta) {
        this.pauseEnd = delta;
    }

    public final long getLastLetterTime() {
        return this.lastLetterTime;
    }

    public final boolean isWithinPause(long delta) {
        // True only while the last press is before pauseEnd and delta is less than pauseWindow
        // past pauseEnd.
        return !isPaused() && delta - this.pauseEnd < ((long) this.pauseWindow);
    }
}
