/*
 * Handles the positive button. It copies the dialog's pendingSelection into selectedItem first, so
 * the caller's listener, called next with BUTTON_POSITIVE, can read it through getSelectedItem.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class ChoicePositiveListener implements View.OnClickListener {

  final ChoiceDialog owner;
  private final DialogInterface.OnClickListener listener;

  ChoicePositiveListener(
      ChoiceDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
     owner.selectedItem = owner.pendingSelection;
     listener.onClick(owner, DialogInterface.BUTTON_POSITIVE);
  }
}
