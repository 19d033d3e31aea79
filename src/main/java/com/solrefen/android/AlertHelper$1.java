/*
 * Dialog click listener that dismisses its dialog whichever button was pressed.
 */
package com.solrefen.android;

import android.content.DialogInterface;

final class AlertHelper$1 implements DialogInterface.OnClickListener {
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
