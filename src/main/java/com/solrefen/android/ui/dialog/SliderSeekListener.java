/*
 * Sends every progress change, whether from a drag or from setProgress in code, to the dialog's
 * onValueChanged. Touch start and end need no action.
 */
package com.solrefen.android.ui.dialog;

import android.widget.SeekBar;

final class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {

  final SliderDialog owner;

  SliderSeekListener(SliderDialog owner) {
    this.owner = owner;
  }
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    owner.onValueChanged(progress);
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {

  }
}
