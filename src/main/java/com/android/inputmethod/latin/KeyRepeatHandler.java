/*
 * Drives key timing for the keyboard view through delayed handler messages: auto-repeat, long
 * press, hint refresh, an idle timer and a periodic restart of a released pointer. Timings are
 * read from the theme once; only the long-press timeout and the delete repeat scale change later.
 * Repeat messages carry the key code in arg1 and the tracker as the object, and each handled
 * repeat posts the next, so a repeat runs until stopRepeat, onFinishInput or the pointer leaves
 * the key. consumedFlag marks a long press handled without a popup and is read through
 * hasPendingInput.
 */
package com.android.inputmethod.latin;

import android.os.Message;
import android.os.SystemClock;

import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.tablet.AItypeKey;

final class KeyRepeatHandler extends WeakOuterHandler implements InputListener {
    private static final int IdleAction = 0;
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONGPRESS_KEY = 2;
    private static final int MSG_HIDE_KEY_HINT = 5;
    private static final int MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT = 6;

    private final int initialRepeatDelay;
    private final int repeatInterval;
    /**
     * Long-press delay in ms for most keys; setLongPressTimeout turns a non-positive value into
     * Integer.MAX_VALUE.
     */
    int longPressTimeout;
    /**
     * Long-press delay used only for key code -1, taken from the theme's shift long-press timeout.
     */
    private final int initialDelay;
    private final int idleDelay;
    private final int hintDelay;
    private final int releaseDelay;
    /**
     * Repeat interval for key code -5: repeatInterval times the scale given to setRepeatScale.
     */
    private int currentRepeatInterval;
    /**
     * Set when a long press was handled without a popup; cleared each time a long press is
     * scheduled.
     */
    private boolean consumedFlag;

    public KeyRepeatHandler(LatinKeyboardBaseView view, KeyboardTheme2 th) {
        super(view);
        initialRepeatDelay = th.getInitialRepeatDelay();
        repeatInterval = th.getRepeatInterval();
        currentRepeatInterval = repeatInterval;
        longPressTimeout = th.getLongPressTimeout();
        initialDelay = th.getShiftLongPressTimeout();
        idleDelay = th.getIdleDelay();
        hintDelay = th.getHintDelay();
        releaseDelay = th.getReleaseDelay();
    }

    @Override
    public void handleMessage(Message msg) {
        LatinKeyboardBaseView view = (LatinKeyboardBaseView) getOuter();
        if (view == null) {
            return;
        }
        PointerTracker tracker = (PointerTracker) msg.obj;
        switch (msg.what) {
            case MSG_REPEAT_KEY:
                // A repeat fires only while the tracker still sits on the key that started it;
                // otherwise nothing is posted and the chain ends.
                AItypeKey key = tracker == null ? null : tracker.getCurrentKey();
                if (key != null && key.functionCode == msg.arg1) {
                    tracker.fireKeyDown(key);
                    // Function keys go through fireKeyDown; scheduleRepeat doubles their delay, so
                    // a 50 ms interval repeats them every 100 ms.
                    scheduleRepeat(tracker, repeatInterval);
                } else if (key != null && key.keyCode == msg.arg1) {
                    tracker.fireKey(key);
                    // delete repeats at its own scaled interval
                    if (key.keyCode == -5) {
                        scheduleRepeat(tracker, currentRepeatInterval);
                    } else {
                        scheduleRepeat(tracker, repeatInterval);
                    }
                }
                break;
            case MSG_LONGPRESS_KEY:
                if (tracker != null) {
                    AItypeKey cKey = tracker.getCurrentKey();
                    // For key -5 a long press only notifies the view; no popup opens and the IME
                    // is not told.
                    if (cKey != null && cKey.keyCode == -5) {
                        view.notifyKeyHandledTwo();
                    } else if (!view.showPopup(tracker)) {
                        consumedFlag = true;
                        InputController switcher = InputController.getInstance();
                        if (switcher != null) {
                            switcher.notifyIme(msg.arg1);
                        }
                        if (cKey != null && cKey.isRepeatableFunction()) {
                            onCandidateSelected(tracker);
                        }
                    }
                }
                break;
            case MSG_HIDE_KEY_HINT:
                view.updateRecentKeys();
                break;
            case MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT:
                // Restarts the tracker at the current time and posts this message again, so it
                // recurs every releaseDelay until onCandidateAdded, onUpdate or cancelHintTimers
                // removes it.
                tracker.start(SystemClock.uptimeMillis());
                onCandidateRemoved(tracker);
                break;
        }
    }

    /**
     * The parameter hides the field initialDelay and is only this message's delay. Keys that are
     * neither repeatable functions nor repeatable get no message.
     */
    private void scheduleRepeat(PointerTracker tracker, long initialDelay) {
        AItypeKey key = tracker.getCurrentKey();
        if (key != null) {
            if (key.isRepeatableFunction()) {
                sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY,
                        key.functionCode, 0, tracker), 2L * initialDelay);
            } else if (key.isRepeatable()) {
                sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY,
                        key.keyCode, 0, tracker), initialDelay);
            }
        }
    }

    @Override
    public void onCandidateSelected(PointerTracker tracker) {
        scheduleRepeat(tracker, initialRepeatDelay);
    }

    public void stopRepeat() {
        removeMessages(MSG_REPEAT_KEY);
        // Restores the delete repeat interval to repeatInterval.
        setRepeatScale(-1);
    }

    @Override
    public void onCandidateLongPressed(PointerTracker tracker) {
        consumedFlag = false;
        removeMessages(MSG_LONGPRESS_KEY);
        if (tracker != null) {
            // Key -1 uses initialDelay; other keys triple the timeout when shift is locked or
            // pointers are active, so 400 becomes 1200 ms. The tracker's current key must be
            // non-null. A non-positive result posts nothing.
            int longPressTimeoutValue = longPressTimeout;
            switch (tracker.getCurrentKey().keyCode) {
                case -1:
                    longPressTimeoutValue = initialDelay;
                    break;
                default:
                    InputController switcher = InputController.getInstance();
                    if ((switcher != null && switcher.isShiftLocked())
                            || PointerTracker.hasActivePointers()) {
                        longPressTimeoutValue = longPressTimeout * 3;
                    }
                    break;
            }
            if (longPressTimeoutValue > 0) {
                sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, tracker.getCurrentKey().keyCode, 0, tracker),
                        longPressTimeoutValue);
            }
        }
    }

    @Override
    public void onStartInput() {
        removeMessages(MSG_LONGPRESS_KEY);
    }

    @Override
    public void onKeyEvent(AItypeKey key) {
        // Shift and caps keys leave the idle timer alone; every other key first cancels the
        // pending idle message.
        if (!key.isShiftOrCaps()) {
            hasMessages(IdleAction);
            removeMessages(IdleAction);
            getOuter();
            // space and newline do not restart the idle timer
            if (key.keyCode != 32
                    && key.keyCode != 10) {
                sendEmptyMessageDelayed(IdleAction, idleDelay);
            }
        }
    }

    @Override
    public void onFinishInput() {
        stopRepeat();
        removeMessages(MSG_LONGPRESS_KEY);
    }

    @Override
    public void onCandidateRemoved(PointerTracker tracker) {
        // With a releaseDelay of 0 or less nothing is posted; otherwise any earlier message for
        // this tracker is replaced.
        if (releaseDelay > 0) {
            removeMessages(MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT, tracker);
            sendMessageDelayed(obtainMessage(MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT,
                    tracker), releaseDelay);
        }
    }

    @Override
    public void onCandidateAdded(PointerTracker tracker) {
        removeMessages(MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT, tracker);
    }

    @Override
    public void onUpdate() {
        removeMessages(MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT);
    }

    public void cancelHintTimers() {
        onFinishInput();
        removeMessages(MSG_REMOVE_LITE_KEY_WHEN_TOUCH_OUT);
    }

    public int getLongPressTimeout() {
        return longPressTimeout;
    }

    // a non-positive timeout disables the long press
    void setLongPressTimeout(int timeout) {
        if (timeout <= 0) {
            longPressTimeout = Integer.MAX_VALUE;
        } else {
            longPressTimeout = timeout;
        }
    }

    public void scheduleHint() {
        sendEmptyMessageDelayed(MSG_HIDE_KEY_HINT, hintDelay);
    }

    public void cancelHint() {
        removeMessages(MSG_HIDE_KEY_HINT);
    }

    void setRepeatScale(int scale) {
        // A negative scale restores repeatInterval; scale 3 with a 50 ms interval repeats delete
        // every 150 ms, and scale 0 gives 0 ms.
        if (scale < 0) {
            currentRepeatInterval = repeatInterval;
        } else {
            currentRepeatInterval = repeatInterval * scale;
        }
    }

    @Override
    public boolean hasPendingInput() {
        return consumedFlag;
    }

    public boolean hasPendingRepeat() {
        return hasMessages(MSG_REPEAT_KEY);
    }
}
