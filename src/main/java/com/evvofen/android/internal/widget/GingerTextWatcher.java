/*
 * Keeps the owning GingerEditText in step with edits. Before each change, it removes WordSpans
 * over the range about to be replaced. After each change, unless the owner is suppressing changes,
 * it restarts the owner's inactivity timer. For insertions only, it then decides whether to check
 * the text at once or just clear the span touching the insertion point.
 */
package com.evvofen.android.internal.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvofen.android.internal.d.SentenceSplitter;

final class GingerTextWatcher implements TextWatcher
{
     private String lastText;

     final GingerEditText owner;

     /**
      * Constructor.
      *
      * @param owner the edit text whose changes are watched
      */
     GingerTextWatcher(GingerEditText owner)
     {
          this.owner = owner;
     }

     public final void afterTextChanged(Editable arg0)
     {
     }

     public final void beforeTextChanged(CharSequence change, int start, int count, int after)
     {
          lastText = change.toString();

          // All spans overlapping the text about to be replaced are removed.
          owner.removeSpans(start, (start + count), WordSpan.class);
     }

     public final void onTextChanged(CharSequence sequence, final int start, int before, int count)
     {
          if ( owner.suppressChanges == true ) {
               return;         // feedback loop
          }

          owner.resetInactivityTimer();

          String oldText = lastText;
          String newText = sequence.toString();
          int changeLength = count - before;
          // Deletions and same-length replacements stop here, so their check comes only from the
          // inactivity timer.
          if (changeLength <= 0) {
               return;
          }

          String changedStr = newText.substring(start, start + count);
          char lastChar = changedStr.charAt(changedStr.length() - 1);
          String textFromStart = newText.substring(0, start + changedStr.length());
          // A trailing space or newline always checks. Typing "x" after "Hello" is one
          // non-terminator character, so there is no check. Typing "." checks unless the text up
          // to it ends in an abbreviation.
          boolean checkText = true;

          // whitespace, sentence terminators and pasted text start a check,
          // unless the text ends with an abbreviation.
          if (" \r\n".indexOf(lastChar) == -1) {
               if (SentenceSplitter.findTrailingAbbreviation(textFromStart) != null) {
                    checkText = false;
               }
               else if (".!?".indexOf(lastChar) == -1 && changedStr.length() <= 1) {
                    checkText = false;
               }
          }

          if (checkText) {
               owner.checkText(false);
          }
          else if (start > 0) {
               // Drops the span on the character just before the insertion, so a word still being
               // typed loses its stale underline.
               owner.removeSpans(start - 1, start, WordSpan.class);
          }
     }
}
