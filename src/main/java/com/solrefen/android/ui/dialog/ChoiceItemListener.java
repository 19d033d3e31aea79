/*
 * Turns a tap on a list row into a positive result: it stores the row position as the dialog's
 * selected item, then calls the caller's listener with the dialog and BUTTON_POSITIVE.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

final class ChoiceItemListener implements AdapterView.OnItemClickListener {

  final ChoiceDialog owner;
  private final DialogInterface.OnClickListener listener;

  ChoiceItemListener(
      ChoiceDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
     owner.selectedItem = position;
     listener.onClick(owner, DialogInterface.BUTTON_POSITIVE);
    }

}
