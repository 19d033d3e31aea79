/*
 * Forwards a negative-button tap to the caller's listener as BUTTON_NEGATIVE on the dialog,
 * leaving the dialog's selected item unchanged.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class ChoiceNegativeListener implements View.OnClickListener {

  final ChoiceDialog owner;
  private final DialogInterface.OnClickListener listener;

  ChoiceNegativeListener(
      ChoiceDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    listener.onClick(owner, DialogInterface.BUTTON_NEGATIVE);
  }
}
