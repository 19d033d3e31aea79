/*
 * Carries out a keyboard's edit commands against an EditorConnection: caret and word-wise moves,
 * select-all, cut, copy, paste, undo/redo and reading text aloud. A shift flag makes the moves
 * extend the selection instead. handleEditAction takes the selection from the editor's extracted
 * text when it has any, and from the IME's tracked selection otherwise, then dispatches on the key
 * code to static helpers. Those helpers read the text, compute boundary offsets and write the
 * system clipboard, using the content ClipboardManager when ApiLevel.isHoneycombOrLater() holds
 * and the legacy text clipboard otherwise. On newer levels the constructor registers a
 * clipboard-change listener that release must later unregister.
 */
package com.android.inputmethod.latin;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.textstate.TextContextManager;
import com.solrefen.api.ApiManager;

public class EditActionHandler {

  private static final String TAG = EditActionHandler.class.getSimpleName();

  /**
   * When true, the navigation and word-move commands extend the selection rather than move the
   * caret. setShiftState keeps it in step with the keyboard layout.
   */
  private boolean shiftState;

  /**
   * Typed as Object and cast to OnPrimaryClipChangedListener at each use. It is set only on newer
   * API levels and cleared by release.
   */
  private Object clipboardListener;

  @TargetApi(11)
  public EditActionHandler(final LatinIME ime) {
    super();
    // The listener is kept even when no clipboard service is found, so release still clears it but
    // has nothing to unregister from.
    if (ApiLevel.isHoneycombOrLater()) {
      clipboardListener = new ClipboardChangeListener(ime);
      //noinspection ConstantConditions
      ClipboardManager clipMan = getClipboardManager(ime.getApplicationContext());
      if (clipMan != null) {
        clipMan.addPrimaryClipChangedListener(
            (ClipboardManager.OnPrimaryClipChangedListener) clipboardListener);
      }
    }
  }

  /**
   * Does nothing when connection or word is null, and unknown key codes fall through to default.
   * word is passed on as the set of word-boundary characters to the range lookup and the word-move
   * helpers.
   */
  public final void handleEditAction(int keyCode, final EditorConnection connection,
                                     final LatinIME ime, final String word) {
    if (connection != null && word != null) {
      // Only the word-wise move cases read this range, but it is looked up for every command.
      WordRange currentWordRange = connection.getWordRangeAtCursor(word, 0);
      ExtractedText mExtractedText = connection.getExtractedText(new ExtractedTextRequest());
      int start = 0, end = 0;
      // mExtractedText can stay null here, which is why every case that uses it checks it first.
      if (mExtractedText == null) {
        start = ime.getSelectionStart();
        end = ime.getSelectionEnd();
      } else {
        start = mExtractedText.selectionStart;
        end = mExtractedText.selectionEnd;
      }
      switch (keyCode) {
        case -473:
          // move the cursor to the end of the text
          if (mExtractedText != null) {
            // The caret collapses at the text length, e.g. for 12 characters setSelection(12, 12).
            // Without extracted text nothing moves.
            connection.setSelection(mExtractedText.text.length(), mExtractedText.text.length());
          }
          break;
        case -472:
          // move the cursor to the start of the text
          connection.setSelection(0, 0);
          break;
        case -471:
          // cut all text
          copyAndClear(connection, true, mExtractedText, ime);
          // The IME is told about the clipboard even when nothing was copied.
          updateClipboard(ime);
          break;
        case -470: {
          // copy all text
          copyAndClear(connection, false, mExtractedText, ime);
          updateClipboard(ime);
          break;
        }
        case -465:
          // Failures are logged and not rethrown, and onTextEdited runs only when the undo
          // returned normally.
          try {
            TextContextManager.getInstance().undo(connection);
            ime.onTextEdited();
          } catch (Exception e) {
            ApiManager.getLogger().error("Error in undoManager: " + e);
          }
          break;
        case -464:
          try {
            TextContextManager.getInstance().redo(connection);
            ime.onTextEdited();
          } catch (Exception e) {
            ApiManager.getLogger().error("Error in undoManager: " + e);
          }
          break;
        case -461: {
          // copy the selection
          copySelectionToClipboard(connection, start, end, mExtractedText, ime);
          updateClipboard(ime);
          break;
        }
        case -460: {
          // select to the end of the text
          if (this.shiftState) {
            // With shift, the anchor stays at start and the selection runs to the length of
            // getTextContent.
            connection.setSelection(start, connection.getTextContent().length());
          } else {
            // Without shift, newer levels send a MOVE_END key and let the editor move the caret;
            // older ones fall back to the same move as the jump-to-end command.
            if (ApiLevel.isHoneycombOrLater()) {
              ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_END);
            } else {
              if (mExtractedText != null) {
                connection.setSelection(mExtractedText.text.length(), mExtractedText.text.length());
              }
            }
          }
          ime.onTextEdited();
          break;
        }
        case -459: {
          // paste
          if (connection != null) {
            // The paste reads only the first item of the primary clip, converted to text by
            // coerceToText.
            CharSequence clipboardText = null;
            if (ApiLevel.isHoneycombOrLater()) {
              ClipboardManager clipMan = getClipboardManager(ime);
              if (clipMan != null && clipMan.hasPrimaryClip()) {
                ClipData clip = clipMan.getPrimaryClip();
                ClipData.Item clipItem = clip.getItemAt(0);
                clipboardText = clipItem.coerceToText(ime);
              }
            } else {
              android.text.ClipboardManager clipboardManager = getLegacyClipboard(ime);
              if (clipboardManager != null) {
                clipboardText = clipboardManager.getText();
              }
            }
            // An empty or missing clip commits nothing, but the IME is still told the text was
            // edited and suggestions are resynced.
            if (!TextUtils.isEmpty(clipboardText) && connection != null) {
              connection.commitText(clipboardText, 1);
            }
          }
          ime.onTextEdited();
          ime.syncSuggestions();
          break;
        }
        case -458: {
          // copy the selection and remove it from the text
          String selectedText = copySelectionToClipboard(connection, start, end, mExtractedText, ime);
          // Deletion happens only when the copy returned text, which needs a successful clipboard
          // write.
          if (!TextUtils.isEmpty(selectedText)) {
            // With no selection, getSelectedText returns the whole text, so the whole text is
            // selected before deleting. For example, with the caret at 5 in "hello world", all 11
            // characters are copied, 0..11 is selected and everything is cut.
            if (start == end) {
              connection.setSelection(0, selectedText.length());
            }
            ime.deleteSelectedText();
            ime.onTextEdited();
            updateClipboard(ime);
          }
          break;
        }
        case -456:
          ime.sendNavigationKey(KeyEvent.KEYCODE_DPAD_DOWN, this.shiftState);
          break;
        case -455:
          if (ApiLevel.isHoneycombOrLater()) {
            ime.sendNavigationKey(KeyEvent.KEYCODE_MOVE_HOME, this.shiftState);
            break;
          }
          // Older levels jump the caret to 0 and ignore shift.
          connection.setSelection(0, 0);
          break;
        case -454:
          ime.sendNavigationKey(KeyEvent.KEYCODE_DPAD_RIGHT, this.shiftState);
          break;
        case -453: {
          // select all text
          readAllText(connection, mExtractedText);
          break;
        }
        case -452:
          ime.sendNavigationKey(KeyEvent.KEYCODE_DPAD_LEFT, this.shiftState);
          break;
        case -451: {
          // move or extend the selection one word to the right
          boolean shift = this.shiftState;
          if (word != null) {
            String selectedText = connection.getTextContent();
            int left;
            if (currentWordRange != null && !TextUtils.isEmpty(currentWordRange.word) &&
                start == end) {
              // the cursor is inside a word
              if (shift) {
                int textSelStart = start - currentWordRange.charsBefore;
                // Selects the current word: from its start, for the word's length.
                connection.setSelection(textSelStart, currentWordRange.word.length() + textSelStart);
                break;
              }
              // Without shift inside a word, the caret moves to end + left. For "ab cd" with the
              // caret at 0 and " " as a boundary, left is 3, so the caret lands at the start of
              // "cd".
              left = findBoundaryOffset(selectedText, start, end, word, mExtractedText);
            } else {
              // the cursor is outside a word
              left = findBoundaryOffset(selectedText, start, end, word, mExtractedText);
              if (shift) {
                // Outside a word with shift, the anchor stays at start and the other end moves to
                // end + left.
                connection.setSelection(start, left + end);
                break;
              }
            }
            connection.setSelection(end + left, left + end);
          }
          break;
        }
        case -450:
          ime.sendNavigationKey(KeyEvent.KEYCODE_DPAD_UP, this.shiftState);
          break;
        case -449: {
          // move or extend the selection one word to the left
          boolean shift = this.shiftState;
          if (connection != null && word != null) {
            String selectedText;
            // Prefers the extracted text and falls back to getTextContent.
            if (mExtractedText != null && mExtractedText.text != null) {
              selectedText = mExtractedText.text.toString();
            } else {
              selectedText = connection.getTextContent();
            }
            int left;
            if (currentWordRange != null && !TextUtils.isEmpty(currentWordRange.word) &&
                start == end) {
              // the cursor is inside a word
              if (shift) {
                // Passes the word's end first and its start second, so the whole current word is
                // selected.
                connection.setSelection(currentWordRange.charsAfter + end,
                    start - currentWordRange.charsBefore);
                break;
              }
              // For "ab cd" with the caret at 5, findPrefixLength returns 3, the start of "cd".
              left = findPrefixLength(word, selectedText, end);
            } else {
              // the cursor is outside a word
              end--;
              left = findPrefixLength(word, selectedText, end);
              if (shift) {
                connection.setSelection(start, left);
                break;
              }
            }
            connection.setSelection(left, left);
          }
          break;
        }
        case -448:
          // read the selected text aloud
          if (connection != null) {
            // TextToSpeech is initialised lazily with the input locale. It speaks the selection,
            // or the whole text when there is no valid selection.
            if (!TtsHelper.isAvailable()) {
              TtsHelper.init(ime, ime.getInputLocale());
            }
            String str = getSelectedText(connection, start, end, mExtractedText);
            if (!TextUtils.isEmpty(str)) {
              TtsHelper.speak(str, ime.getInputLocale());
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Depends on readAllText having selected the whole text, because deleteSelectedText removes only
   * the current selection.
   */
  private static void copyAndClear(EditorConnection connection, boolean clear,
                                   ExtractedText extracted, LatinIME ime) {
    String selectedText = readAllText(connection, extracted);
    if (!TextUtils.isEmpty(selectedText) && connection != null &&
        setClipboardText(ime, selectedText) && clear) {
      ime.deleteSelectedText();
      ime.onTextEdited();
    }
  }

  /**
   * Asks the connection to delete 500 characters on each side of the caret before committing
   * newText, so text farther from the caret than that is not included in the request.
   */
  public static void replaceAllText(EditorConnection connection, String newText) {
    if (connection != null) {
      connection.deleteSurroundingText(500, 500);
      connection.commitText(newText, 1);
    }
  }

  /**
   * Selects the whole text as a side effect and returns it. When extracted text is missing and
   * getTextContent is empty, it sets no selection and returns that empty value.
   */
  private static String readAllText(EditorConnection connection, ExtractedText extractedText) {
    String selectedText;
    if (extractedText != null && extractedText.text != null) {
      connection.setSelection(0, extractedText.text.length());
      selectedText = extractedText.text.toString();
    } else {
      selectedText = connection.getTextContent();
      if (!TextUtils.isEmpty(selectedText)) {
        connection.setSelection(0, selectedText.length());
      }
    }
    return selectedText;
  }

  /**
   * Returns the substring between selStart and selEnd only when both bounds are 0 or above, differ
   * and lie within the text. Otherwise it returns the whole text. It returns null
   * only without extracted text and with empty content.
   */
  private static String getSelectedText(final EditorConnection ctxt, int selStart, int selEnd,
                                        ExtractedText extractedText) {
    String onlySelectedText;
    if (extractedText != null && extractedText.text != null) {
      // Validity is checked against the extracted text's own selection, but the substring uses the
      // selStart and selEnd passed in. In handleEditAction these come from the same extracted
      // text.
      if (extractedText.selectionStart >= 0 && extractedText.selectionEnd >= 0 &&
          extractedText.selectionStart != extractedText.selectionEnd &&
          extractedText.selectionStart <= extractedText.text.length() &&
          extractedText.selectionEnd <= extractedText.text.length() &&
          Math.abs(selStart - selEnd) > 0) {
        // min and max let a reversed selection work, e.g. 7,3 gives the substring 3..7.
        int substrStart = Math.min(selStart, selEnd);
        int substrEnd = Math.max(selStart, selEnd);
        onlySelectedText = extractedText.text.subSequence(substrStart, substrEnd).toString();
      } else {
        onlySelectedText = extractedText.text.toString();
      }
    } else {
      String selectedText = ctxt.getTextContent();
      if (TextUtils.isEmpty(selectedText)) {
        onlySelectedText = null;
      } else {
        onlySelectedText = selectedText;
        if (selStart >= 0 && selEnd >= 0 && selStart != selEnd && selStart <= selectedText.length() &&
            selEnd <= selectedText.length() && Math.abs(selStart - selEnd) > 0) {
          int substrStart = Math.min(selStart, selEnd);
          int substrEnd = Math.max(selStart, selEnd);
          onlySelectedText = selectedText.subSequence(substrStart, substrEnd).toString();
        }
      }
    }
    return onlySelectedText;
  }

  /**
   * Returns how far the next boundary lies past the cursor, skipping the character at the cursor.
   * If no boundary follows it returns the distance to the text's end, and 0 if the cursor is at
   * the end or the text is empty. With a selection, the scan starts one past selEnd.
   */
  @SuppressWarnings("TypeMayBeWeakened")
  private static int findBoundaryOffset(String text, final int selStart, int selEnd,
                                        String allWordBoundaries, ExtractedText extractedText) {
    int left = 0;
    if (extractedText != null && extractedText.text != null) {
      // The text passed in is used only when the editor supplies no extracted text.
      text = extractedText.text.toString();
    }
    if (!TextUtils.isEmpty(text) && selEnd >= 0 && selStart >= 0 && selEnd != text.length()) {
      CharSequence subSeq;
      if (selStart == selEnd) {
        subSeq = text.subSequence(selStart, text.length());
      } else {
        subSeq = text.subSequence(selEnd + 1, text.length());
      }
      for (int i = 1; i < subSeq.length(); i++) {
        String s = subSeq.subSequence(i, i + 1).toString();
        if (allWordBoundaries.contains(s)) {
          // Returns one past the boundary: for "ab cd" with the caret at 0, the space is found at
          // i = 2 and 3 is returned.
          return i + 1;
        }
      }
      // The extra 1 with a selection accounts for the character after selEnd that the substring
      // skipped.
      left = subSeq.length() + (selStart == selEnd ? 0 : 1);
    }
    return left;
  }

  /**
   * Returns the index just after the nearest boundary before the character preceding selEnd, or 0
   * if there is no such boundary or the arguments fail the checks. For "ab cd" with selEnd 5, it
   * skips 'd', checks 'c', finds the space at i = 3 and returns 3.
   */
  private static int findPrefixLength(String allWordBoundaries, String textBeforeCursor, int selEnd) {
    int left = 0;
    if (!TextUtils.isEmpty(textBeforeCursor) && allWordBoundaries != null && selEnd > 0 &&
        selEnd <= textBeforeCursor.length()) {
      CharSequence substring = textBeforeCursor.subSequence(0, selEnd);
      for (int i = substring.length(); i > 0; i--) {
        String s = substring.subSequence(i - 1, i).toString();
        // The character right before selEnd is never tested, so a caret just after a boundary
        // still jumps back to the previous word.
        if (i == substring.length() || !allWordBoundaries.contains(s)) {
          continue;
        } else {
          left = i;
          break;
        }
      }
    }
    return left;
  }

  /**
   * Cast to the content ClipboardManager, which callers use only under isHoneycombOrLater.
   */
  private static ClipboardManager getClipboardManager(Context context) {
    return (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
  }

  private static android.text.ClipboardManager getLegacyClipboard(Context context) {
    return (android.text.ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
  }

  /**
   * Clearing the field makes a repeated call a no-op.
   */
  @TargetApi(11)
  public final void release(final Context context) {
    if (ApiLevel.isHoneycombOrLater() && clipboardListener != null) {
      //noinspection ConstantConditions
      ClipboardManager clipMan = getClipboardManager(context);
      if (clipMan != null) {
        clipMan.removePrimaryClipChangedListener(
            (ClipboardManager.OnPrimaryClipChangedListener) clipboardListener);
      }
      clipboardListener = null;
    }
  }

  private static void updateClipboard(final LatinIME ime) {
    // Older levels pass null instead of a manager.
    ime.onClipboardChanged(ApiLevel.isHoneycombOrLater() ?  getClipboardManager(ime) : null);
  }


  public final void toggleShift(KeyboardLayout keyboardLayout) {
    setShiftState(!shiftState, keyboardLayout);
  }

  public final void setShiftState(boolean shiftState, final KeyboardLayout keyboardLayout) {

    // The layout is updated only on a real change and when one is given, while the field is always
    // assigned.
    if (keyboardLayout != null && shiftState != this.shiftState) {
      keyboardLayout.setShifted(shiftState);
    }
    this.shiftState = shiftState;
  }

  public final boolean getShiftState() {
    return shiftState;
  }

  @TargetApi(11)
  public static boolean hasClipboardContent(Context context, ClipboardManager clipMan) {
    boolean hasContent = false;
    if (ApiLevel.isHoneycombOrLater()) {
      if (clipMan == null) {
        clipMan = getClipboardManager(context);
      }
      if (clipMan != null && clipMan.hasPrimaryClip()) {
        ClipData clip = clipMan.getPrimaryClip();
        ClipData.Item clipItem = clip.getItemAt(0);
        CharSequence clipboardText = clipItem.coerceToText(context);

        if (!TextUtils.isEmpty(clipboardText)) {
          hasContent = true;
        }
      }
    } else {
      android.text.ClipboardManager legacyClip = getLegacyClipboard(context);
      if (legacyClip != null && !TextUtils.isEmpty(legacyClip.getText())) {
        hasContent = true;
      }
    }
    return hasContent;
  }

  /**
   * Returns the copied text only when it reached the clipboard. It returns null for a null
   * connection, empty text, no clipboard service or an exception; exceptions are logged to the
   * error tracker.
   */
  private static String copySelectionToClipboard(final EditorConnection ctxt,
                                                 final int selStart, final int selEnd,
                                                 ExtractedText mExtractedText,
                                                 Context context) {
    if (ctxt != null) {
      try {
        String selectedText = getSelectedText(ctxt, selStart, selEnd, mExtractedText);
        if (setClipboardText(context, selectedText)) {
          return selectedText;
        }
      } catch (Exception ex) {
        FlurryTracker.getInstance();
        FlurryTracker.logErrorEvent(context,"Clipboard_Error","Failed to copySelectionToClipboard",
            ex,EditActionHandler.class.getName());
      }
    }
    return null;
  }

  @TargetApi(11)
  private static boolean setClipboardText(final Context context, CharSequence selectedText) {
    boolean update = false;
    if (!TextUtils.isEmpty(selectedText)) {
      if (ApiLevel.isHoneycombOrLater()) {
        final ClipboardManager clipMan = getClipboardManager(context);
        if (clipMan != null) {
          ClipData dataObj = ClipData
              .newPlainText("text copied by Keyplex keyboard", selectedText);

          clipMan.setPrimaryClip(dataObj);
          update = true;
        }
      } else {
        final android.text.ClipboardManager clipboardManager = getLegacyClipboard(context);
        if (clipboardManager != null) {
          clipboardManager.setText(selectedText);
          update = true;
        }
      }
    }
    return update;
  }

  /**
   * Looks for the word at the caret and retries the lookup with argument 1 when there is none or
   * text follows the caret within it. Only the charsBefore characters before the caret are
   * deleted, but the word's full length is returned. Composing text is finished on both paths, and
   * 0 means no word was found.
   */
  public static int deleteCurrentWord(final String allWordBoundaries,
                                      final EditorConnection ctxt) {

    WordRange currentWordRange = ctxt.getWordRangeAtCursor(
        allWordBoundaries, 0);
    if (currentWordRange == null ||
        TextUtils.isEmpty(currentWordRange.word) || currentWordRange.charsAfter > 0) {
      currentWordRange = ctxt.getWordRangeAtCursor(
          allWordBoundaries, 1);
    }
    if (currentWordRange == null || TextUtils.isEmpty(currentWordRange.word)) {
      ctxt.finishComposingText();
      return 0;
    }
    ctxt.deleteSurroundingText(currentWordRange.charsBefore, 0);
    ctxt.finishComposingText();
    return currentWordRange.word.length();
  }

}
