/*
 * Forwards a positive-button tap to the caller's listener as BUTTON_POSITIVE with the slider
 * dialog, whose chosen value the listener can then read through getValue.
 */
package com.solrefen.android.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class SliderPositiveListener implements View.OnClickListener {

  final SliderDialog owner;
  private final DialogInterface.OnClickListener listener;

  SliderPositiveListener(
      SliderDialog owner, DialogInterface.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
     listener.onClick(owner, DialogInterface.BUTTON_POSITIVE);
  }
}
