/*
 * Maps each keyboard sound type to a SoundPool sample id, using sounds from the view's keyboard
 * theme. attachTo loads the samples into the caller's pool and getSoundIdFor looks them up, so
 * attachTo must run first. A type with no entry yields null, which the caller uses as a cue to
 * play a system effect instead. setSoundPool unloads every stored sample from the given pool and
 * empties the map.
 */
package com.solrefen.android.inputmethod.keyboard.sounds;

import android.content.Context;
import android.media.SoundPool;

import com.solrefen.android.ResourceIds;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.SoundPlayer;
import com.android.inputmethod.latin.SoundType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultSoundMachine implements SoundPlayer {

  /**
   * Raw map from SoundType to the Integer sample id returned by SoundPool.load; it stays null
   * until attachTo runs.
   */
  private Map soundIds;

  @Override
  public void attachTo(LatinKeyboardBaseView view, SoundPool soundPool) {
    // With no view there is no theme to read, so an empty map is kept and every lookup returns
    // null.
    if (view == null) {
      soundIds = new HashMap();
      return;
    }

    // Return and delete both take the theme's function sound, so they share one resource but are
    // loaded as two separate samples.
    int returnSoundId = view.getKeyboardTheme().getFunctionSound();
    int deleteSoundId = view.getKeyboardTheme().getFunctionSound();
    int standardSoundId = view.getKeyboardTheme().getKeyTapSound();
    int spaceBarSoundId = view.getKeyboardTheme().getSpacebarSound();
    final int autoCorrectionSoundId = view.getKeyboardTheme().getAutoCorrectionSound();

    soundIds = new HashMap();
    Context context = view.getKeyboardTheme().getThemeContext();
    // A resource id of 0 means the theme has no sound for that key, so no entry is stored.
    if (returnSoundId != 0)
      soundIds.put(SoundType.KEYPRESS_RETURN_SOUND, soundPool.load(context, returnSoundId, 2));

    if (deleteSoundId != 0)
      soundIds.put(SoundType.KEYPRESS_DELETE_SOUND, soundPool.load(context, deleteSoundId, 2));

    if (standardSoundId != 0)
      soundIds.put(SoundType.KEYPRESS_STANDARD_SOUND, soundPool.load(context, standardSoundId, 2));

    if (spaceBarSoundId != 0)
      soundIds.put(SoundType.KEYPRESS_SPACEBAR_SOUND, soundPool.load(context, spaceBarSoundId, 3));

    // The auto-correction type always gets an entry: when the theme has none, a bundled default is
    // loaded through the application context.
    if (autoCorrectionSoundId != 0)
      soundIds.put(SoundType.AUTO_CORRECTION_SOUND, soundPool.load(context, autoCorrectionSoundId, 2));
    else
      soundIds.put(SoundType.AUTO_CORRECTION_SOUND,
          soundPool.load(view.getContext().getApplicationContext(),
              ResourceIds.defaultAutoCorrectionSound, 2));
  }

  @Override
  public void unload() {
  }

  @Override
  public Integer getSoundIdFor(SoundType soundType) {
    // Before attachTo this gives Integer.MIN_VALUE, which KeyFeedbackManager treats as "play
    // nothing"; after it, a missing type gives null.
    return soundIds == null ? Integer.valueOf(Integer.MIN_VALUE) : (Integer) soundIds.get(soundType);
  }

  @Override
  public final void setSoundPool(SoundPool soundPool) {
    // Each stored sample is unloaded from the given pool and the map is cleared.
    // KeyFeedbackManager.release calls this just before it releases the pool.
    if (soundPool != null && soundIds != null && soundIds.size() > 0) {
      for (final Iterator iterator = soundIds.entrySet().iterator(); iterator.hasNext(); ) {
        final Map.Entry entry1 = (Map.Entry) iterator.next();
        if (entry1 != null && entry1.getValue() != null)
          soundPool.unload((Integer) entry1.getValue());
      }

      soundIds.clear();
    }
  }
}
