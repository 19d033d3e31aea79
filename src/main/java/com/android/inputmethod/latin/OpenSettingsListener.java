/*
 * Dialog button listener that opens the system input method settings screen in a new task, then
 * shows a long toast with the enable-keyboard hint from the IME's strings. The dialog and button
 * index are ignored.
 */
package com.android.inputmethod.latin;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.solrefen.android.StringIds;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
	  private final LatinIME ime;
      OpenSettingsListener(final LatinIME imeservice) {
          ime = imeservice;
      }

      @Override
      public final void onClick(final DialogInterface di, final int i) {
          Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          ime.startActivity(intent);
          CharSequence message = ime.getString(StringIds.enableImeToast);
          Toast.makeText(ime, message, Toast.LENGTH_LONG).show();
      }
      
}
