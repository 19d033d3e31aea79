/*
 * Contract for keyboard sound playback: each SoundType maps to a sound id in a SoundPool tied to a
 * keyboard view.
 */
package com.android.inputmethod.latin;

import android.media.SoundPool;

/**
 * Interface for soundplayer
 */
public interface SoundPlayer {

	public abstract Integer getSoundIdFor(SoundType type);

	public abstract void unload();
	
	public void setSoundPool(SoundPool soundPool);
	
    void attachTo(LatinKeyboardBaseView parent, SoundPool soundPool);

}
