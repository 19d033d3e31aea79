/*
 * Empty KeyboardActionListener for use as a default or a base class. Subclasses can override the
 * non-final methods, such as key, text, batch, touch and swipe events, while the final ones stay
 * empty in every subclass.
 */
package com.solrefen.android.keyboardtheme;

import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.PointerSamples;

/**
 * An empty implementation of {@link KeyboardActionListener}.
 */
public class NoOpActionListener implements KeyboardActionListener {

    /**
     * Holds no state, so one object serves all callers.
     */
    public static final NoOpActionListener NO_OP = new NoOpActionListener();

    @Override
    public void onKeyDown(int primaryCode, boolean shift) {}

    @Override
    public void onKeyUp(int primaryCode, boolean shift) {}

    @Override
    public void onTextInput(int primaryCode, char[] characters, int coordsLength,
            int coordsLength2) {}

    @Override
    public void onTextCommitted(CharSequence text) {}

    /**
     * Final: the batch end, suggestion, key event, language, repeat, shift and cancel callbacks
     * cannot be hooked by subclasses.
     */
    @Override
    public final void onEndBatch() {}

    @Override
    public final void onSuggestionPicked(PointerSamples word) {}

    @Override
    public final void onSuggestionDeleted(PointerSamples word) {}

    @Override
    public void onStartInput() {}

    @Override
    public final void onKeyEvent(AItypeKey key) {}

    @Override
    public final void onUpdateSuggestions() {}

    @Override
    public final void onCustomRequest() {}

    @Override
    public final void onSwitchLanguage() {}

    @Override
    public final void onRepeatKey() {}

    @Override
    public boolean onKeyHandled(int primaryCode) {
        // False reports the code as not handled, per the interface contract.
        return false;
    }

    @Override
    public final void onUpdateShift() {}

    @Override
    public final void onCancelInput() {}

    @Override
    public void onStartBatchInput() {}

    @Override
    public void onUpdateBatchInput(PointerSamples points) {}

    @Override
    public void onEndBatchInput(PointerSamples points) {}

    @Override
    public void onCancelBatchInput() {}

    @Override
    public void onTouchRelease(int code) {}

    @Override
    public void onStickyKeyReleased() {}

    /**
     * Event codes are those listed on the interface; all are ignored here.
     */
    @Override
    public void onKeyboardEvent(int event) {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeUp() {}

    @Override
    public void swipeDown() {}
}
