package com.solrefen.android.keyboardtheme;

import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.PointerSamples;

/**
 * Listener for virtual keyboard events.
 */
public interface KeyboardActionListener {
    
    void onCustomRequest();

    void onTextCommitted(CharSequence text);

    void onEndBatch();

    void onSuggestionPicked(PointerSamples word);

    void onSuggestionDeleted(PointerSamples word);

    void onUpdateSuggestions();

    void onUpdateShift();
    
    void onSwitchLanguage();
    
	void onRepeatKey();
    
	void onStartInput();
    
	void onCancelInput();

    void onTextInput(int primaryCode, char[] characters, int coordsLength,
            int coordsLength2);
        
    /**
     * Receives the whole key object rather than just its code.
     */
    void onKeyEvent(AItypeKey key);
    
    /**
     * Key down and key up arrive as separate calls with their own shift state.
     */
    void onKeyDown(int primaryCode, boolean shift);

    /**
     * @return true if the specified {@code primaryCode} has been handled.
     */
    boolean onKeyHandled(int primaryCode);
    
    void onKeyUp(int primaryCode, boolean shift);

    /** A gesture stroke started, went on (its points so far) and ended, or was cancelled. */
    void onStartBatchInput();

    void onUpdateBatchInput(PointerSamples points);

    void onEndBatchInput(PointerSamples points);

    void onCancelBatchInput();

    /** A touch ended, before the key under it fires. */
    void onTouchRelease(int code);

    /** A sticky key (shift) was released after other keys were typed while it was held. */
    void onStickyKeyReleased();

    /** The keyboard view changed state: 2 delete key held, 3 attached, 4 detached, 6 measured. */
    void onKeyboardEvent(int event);

    /** Flings across the keyboard. */
    void swipeLeft();

    void swipeRight();

    void swipeUp();

    void swipeDown();
}
