/*
 * Hosts a separate center keyboard view whose layout is one of five resources, chosen by an index
 * stored in preferences. setupKeyboardView inflates the view, builds a KeyboardLayout from the
 * view's theme, anchors it bottom-centre, turns off its background and key popups, and hands most
 * listener events to the IME, leaving several as no-ops. A text input with id -900 instead
 * advances the index cyclically and swaps in a new keyboard. saveState pauses the view and stores
 * the index; attach, onWidthChanged, detach and clearReferences each save first and then rebuild
 * or drop the view.
 */
package com.solrefen.tablet;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.PointerSamples;

public final class TabletKeyboardSwitcher {

  LatinKeyboardView keyboardView;
  /**
   * Index into layoutResIds; read from preferences on each setup and written back by saveState.
   */
  int layoutIndex;
  LatinIME ime;
  KeyboardLayout keyboard;
  /**
   * Array order is the cycling order for the -900 key.
   */
  final static int[] layoutResIds = { AItypeConstants.CENTER_KEYBOARD_FIRST, AItypeConstants.CENTER_KEYBOARD_SECOND,
      AItypeConstants.CENTER_KEYBOARD_THIRD, AItypeConstants.CENTER_KEYBOARD_FOURTH, AItypeConstants.CENTER_KEYBOARD_FIFTH };

  public TabletKeyboardSwitcher(LatinIME ime) {
    this.ime = ime;
    setupKeyboardView();
  }

  private void setupKeyboardView() {
    keyboardView = ThemeInflater.inflateDefaultKeyboardView(ime);
    
    LatinKeyboardView keyboardFrame = keyboardView;
    // Used directly as an array index by createKeyboard, so the stored value must be between 0 and
    // 4.
    layoutIndex = AppPreferences.getCurrentCenterKeyboard();
    int event = layoutIndex;
    // createKeyboard reads the theme from this view, so there is no keyboard without one.
    keyboard = keyboardFrame == null ? null : createKeyboard(keyboardFrame);
    if (keyboardView != null) {
      keyboardView.setKeyboard(keyboard);
      FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      inputParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      inputParams.topMargin = 1;
      keyboardView.setLayoutParams(inputParams);

      keyboardView.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);
      // Background colour 0 is fully transparent; popups are disabled on the theme before its
      // colours are refreshed.
      keyboardView.setBackgroundColor(0);
      keyboardView.updateLiveBackground(false);
      keyboardView.getTheme().setPopupEnabled(false);
      keyboardView.getTheme().refreshColors();

      keyboardView.setListener(new KeyboardActionListener() {

        @Override
        public void onKeyEvent(AItypeKey key) {
          ime.onKeyEvent(key);
        }

        @Override
        public void onTextInput(int keyId, char[] keyCodes, int x, int y) {
          // -900 cycles through the center keyboard layouts
          if (keyId == -900) {
            // Wraps around: index 4 becomes 5, which is at least the length 5, so it goes back to
            // 0.
            layoutIndex++;
            if (layoutIndex >= layoutResIds.length) {
              layoutIndex = 0;
            }
            // The new index is persisted only when saveState runs.
            keyboard = createKeyboard(keyboardView);
            keyboardView.setKeyboard(keyboard);

          } else {
            ime.onTextInput(keyId, keyCodes, x, y);
          }
        }

        @Override
        public void onCustomRequest() {
          ime.onCustomRequest();
        }

        @Override
        public void onKeyUp(int keyCode, boolean isSilent) {
          ime.onKeyUp(keyCode, isSilent);
        }

        @Override
        public void onKeyDown(int keyCode, boolean isSilent) {
          ime.onKeyDown(keyCode, isSilent);
        }

        @Override
        public void onSwitchLanguage() {
          ime.onSwitchLanguage();
        }

        @Override
        public void onRepeatKey() {
          ime.onRepeatKey();
        }

        // Cancel, suggestion, shift and batch input callbacks are deliberately empty; the rest go
        // straight to the IME.
        @Override
        public void onCancelInput() {
        }

        @Override
        public void onTextCommitted(CharSequence textToCommit) {
          ime.onTextCommitted(textToCommit);
        }

        @Override
        public void onSuggestionPicked(PointerSamples pickedSuggestion) {
        }

        @Override
        public void onUpdateSuggestions() {
          ime.onUpdateSuggestions();
        }

        @Override
        public void onStartInput() {
          ime.onStartInput();
        }

        @Override
        public void onUpdateShift() {
        }

        @Override
        public boolean onKeyHandled(int keyCode) {
          return ime.onKeyHandled(keyCode);
        }

        @Override
        public void onEndBatch() {
        }

        @Override
        public void onSuggestionDeleted(PointerSamples deletedSuggestion) {
        }

        @Override
        public void onStartBatchInput() {
        }

        @Override
        public void onUpdateBatchInput(PointerSamples points) {
        }

        @Override
        public void onEndBatchInput(PointerSamples points) {
        }

        @Override
        public void onCancelBatchInput() {
        }

        @Override
        public void onTouchRelease(int code) {
          ime.onTouchRelease(code);
        }

        @Override
        public void onStickyKeyReleased() {
          ime.onStickyKeyReleased();
        }

        @Override
        public void onKeyboardEvent(int event) {
          ime.onKeyboardEvent(event);
        }

        @Override
        public void swipeLeft() {
          ime.swipeLeft();
        }

        @Override
        public void swipeRight() {
          ime.swipeRight();
        }

        @Override
        public void swipeUp() {
          ime.swipeUp();
        }

        @Override
        public void swipeDown() {
          ime.swipeDown();
        }
      });
    }
  }

  final KeyboardLayout createKeyboard(LatinKeyboardBaseView keyboardView2) {
    // Builds the layout for the current index with the view's theme and no locale; an index
    // outside the array throws.
    return new KeyboardLayout(ime, layoutResIds[layoutIndex], null, false, keyboardView2.getTheme());
  }

  /**
   * Hides the keyboard and stores the current center keyboard index
   */
  public final void saveState() {
    if (keyboardView != null) {
      // Pausing hides the view; it is not destroyed here.
      keyboardView.onPauseView();
    }
    // Same preference that getCurrentCenterKeyboard presumably reads, so the next setup reopens
    // this layout.
    AppPreferences.setIntPref("current_center_keyboard", layoutIndex);
  }

  /**
   * Saves state and creates a fresh keyboard view
   */
  public final void attach() {
    // Unlike onWidthChanged, the old view is only hidden here, not destroyed.
    saveState();
    setupKeyboardView();
  }
  
  public final LatinKeyboardView getSplitView(){
    return keyboardView;
  }
  
  public final void onWidthChanged() {
    saveState();
    
    if (keyboardView != null) {
      // The old view is destroyed before a new one is inflated.
      keyboardView.destroy();
    }
    
    setupKeyboardView();
  }

  /**
   * Saves state and drops the keyboard view
   */
  public final void detach() {
    saveState();
    // getSplitView returns null from now until attach or onWidthChanged builds a view again.
    keyboardView = null;
  }

  /** Saves state and lets go of the view, the keyboard and the IME. */
  public final void clearReferences() {
    // After this the switcher holds no view, keyboard or IME.
    detach();
    keyboard = null;
    ime = null;
  }
}
