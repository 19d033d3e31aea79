/*
 * Adds a repeating note sequence to the default key sounds: each standard key or spacebar press
 * plays the next note. All other sound types still come from DefaultSoundMachine.
 */
package com.solrefen.android.inputmethod.keyboard.sounds;

import android.content.Context;
import android.media.SoundPool;

import com.solrefen.android.ResourceIds;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.SoundType;

public class XmasSoundMachine extends DefaultSoundMachine {

  private int[] sequenceIds;
  /**
   * Shared position in the sequence; it grows on every standard or spacebar lookup.
   */
  private int sequenceIndex;

  @Override
  public final void attachTo(LatinKeyboardBaseView view, SoundPool soundPool) {
    // The parent loads the theme sounds first, so delete, return and auto-correction lookups keep
    // working.
    super.attachTo(view, soundPool);
    Context context = view.getContext().getApplicationContext();
    int c = soundPool.load(context, ResourceIds.xmasNoteC, 2);
    int d = soundPool.load(context, ResourceIds.xmasNoteD, 2);
    int e = soundPool.load(context, ResourceIds.xmasNoteE, 2);
    int f = soundPool.load(context, ResourceIds.xmasNoteF, 2);
    int g = soundPool.load(context, ResourceIds.xmasNoteG, 2);

    // The sequence holds 49 note sample ids drawn from the five loaded notes.
    sequenceIds =
        new int[]
            {
                e, e, e, e, e, e, e, g, c, d, e, f, f, f, f, f, e, e, e, e, d, d, e, d, g,
                e, e, e, e, e, e, e, g, c, d, e, f, f, f, f, f, e, e, e, g, g, f, d, c
            };
  }

  @Override
  public final Integer getSoundIdFor(SoundType type) {
    // Both key types advance the same index, and the modulo wraps the sequence: the 50th lookup
    // (index 49) plays entry 0 again.
    if (SoundType.KEYPRESS_STANDARD_SOUND.equals(type) ||
        SoundType.KEYPRESS_SPACEBAR_SOUND.equals(type))
      return sequenceIds[sequenceIndex++ % sequenceIds.length];
    return super.getSoundIdFor(type);
  }

  @Override
  public final void unload() {
    super.unload();
    // Resetting the index makes the sequence start again from its first note.
    sequenceIndex = 0;
  }
}
