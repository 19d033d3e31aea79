/*
 * Dialog button listener that turns off the IME's prompt flag through setShowImePrompt(false) when
 * clicked; the dialog and button index are ignored.
 */
package com.android.inputmethod.latin;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	  private final LatinIME ime;

      CancelListener(final LatinIME imeservice) {
          ime = imeservice;
      }

      @Override
      public final void onClick(final DialogInterface di, final int i) {
    	  ime.setShowImePrompt(false);
      }
      
}
