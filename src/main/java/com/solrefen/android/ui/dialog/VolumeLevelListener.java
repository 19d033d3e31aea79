/*
 * Reset-button handler for the volume dialog: it passes the stored fractional level to setLevel.
 */
package com.solrefen.android.ui.dialog;

import android.view.View;

final class VolumeLevelListener implements View.OnClickListener {

  final VolumeDialog owner;
  private final float volume;

  VolumeLevelListener(VolumeDialog owner, float defaultLevel) {
    this.owner = owner;
    volume = defaultLevel;
  }

  @Override
  public final void onClick(View v) {
    owner.setLevel(volume);
  }
}
