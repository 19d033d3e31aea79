/*
 * Slider dialog for a volume level from 1 to 10 that plays a key-click sound at the chosen level
 * while the user drags. Levels come in as fractions: setLevel and the reset handler map 0.5 to
 * progress 4 and value 5.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.media.AudioManager;

import com.solrefen.android.StringIds;

public class VolumeDialog extends SliderDialog {

  private static final String TAG = VolumeDialog.class.getName();

  private final AudioManager audioManager;

  public VolumeDialog(Context context) {
    super(context);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    setMin(1);
    setMax(10);
    setLeftLabel(StringIds.volume_left_label);
    setRightLabel(StringIds.volume_right_label);
    setLabelsVisible(false);
  }

  public final void setDefaultLevel(float level) {
    resetButton.setOnClickListener(new VolumeLevelListener(this, level));
  }

  public final void setLevel(float level) {
    seekBar.setProgress((int) (level * 10) - minValue);
    value = minValue + seekBar.getProgress();
  }

  @Override
  protected final void onValueChanged(int progress) {
    value = minValue + progress;
    if (isShowing()) {
      // Volume is value over maxValue, e.g. 5 / 10 = 0.5. No sound plays while the dialog is not
      // showing.
      float volume = (1.0F * value) / (maxValue * 1.0F);
      audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
    }
  }
}
