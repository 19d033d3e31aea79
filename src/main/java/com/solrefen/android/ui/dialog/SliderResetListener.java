/*
 * Reset-button handler: it calls setValue with the stored value, which moves the seek bar and
 * refreshes the dialog's value.
 */
package com.solrefen.android.ui.dialog;

import android.view.View;

final class SliderResetListener implements View.OnClickListener {

  final SliderDialog owner;
  private final int value;

  SliderResetListener(SliderDialog owner, int defaultValue) {
    this.owner = owner;
    value = defaultValue;
  }

  @Override
  public final void onClick(View v) {
    owner.setValue(value);
  }
}
