/*
 * Forwards a tap on the message dialog's negative button to the caller's listener as
 * BUTTON_NEGATIVE, passing the dialog as the DialogInterface. setNegativeButton installs it and
 * dismiss removes it.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class MessageNegativeListener implements View.OnClickListener {

  final MessageDialog owner;
  private final DialogInterface.OnClickListener listener;

  MessageNegativeListener(
          MessageDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

    @Override
    public final void onClick(View v) {
     listener.onClick(owner, DialogInterface.BUTTON_NEGATIVE);
    }

}
