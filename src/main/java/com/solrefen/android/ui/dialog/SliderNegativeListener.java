/*
 * Forwards a negative-button tap on the slider dialog to the caller's listener as BUTTON_NEGATIVE.
 * The value already chosen stays readable through getValue.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class SliderNegativeListener implements View.OnClickListener {

  final SliderDialog owner;
  private final DialogInterface.OnClickListener listener;

  SliderNegativeListener(
      SliderDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    listener.onClick(owner, DialogInterface.BUTTON_NEGATIVE);
  }
}
