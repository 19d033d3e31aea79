/*
 * Plays the feedback for key presses and auto-corrections: vibration, key sounds and read-aloud
 * speech. setup releases the previous state, builds a SoundPool and attaches a SoundPlayer that
 * maps sound types to sample ids. When a type has no sample, playKeySound falls back to the
 * matching AudioManager effect. loadAudio records whether the ringer is silent, which mutes sound
 * and speech but not vibration. release frees the pool and resets every flag so that the next
 * setup starts afresh.
 */
package com.solrefen.android.inputmethod.keyboard.sounds;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;

import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.ReadAloudMode;
import com.solrefen.android.ui2.ViewHelper;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.SoundPlayer;
import com.android.inputmethod.latin.SoundType;
import com.android.inputmethod.latin.TtsHelper;

import java.util.Locale;

public class KeyFeedbackManager {

  /**
   * Read-aloud preference; through updateSayKeys it decides whether auto-corrections are spoken.
   */
  private ReadAloudMode readMode;
  private boolean autoCorrectSound;
  private boolean automaticReadAllowed;
  /**
   * True when every auto-correction result is spoken, not just committed ones.
   */
  private boolean sayKeys;

  /**
   * Milliseconds to vibrate on each key press; 0 disables it.
   */
  private long vibrateDuration;
  /**
   * Milliseconds to vibrate when an auto-correction is committed.
   */
  private long vibrateDurationOther;
  private AudioManager audioManager;
  private boolean audioLoaded;
  /**
   * True whenever the ringer mode is not normal; refreshed on each loadAudio call.
   */
  private boolean silentMode;
  private float keyVolume;
  private float correctionVolume;

  private boolean soundEnabled;
  private Vibrator vibrator;
  private boolean vibratorChecked;

  private SoundPool soundPool;
  private SoundPlayer soundMachine;
  /**
   * Stream of the last pool sound played for a key, kept so it can be stopped when the next key
   * sounds.
   */
  private Integer currentStreamId;

  public final void setup(final Context context, final LatinKeyboardBaseView view) {
    // Releasing first frees any pool and samples left over from an earlier setup.
    release();
    if (view != null) {
      automaticReadAllowed = view.isAutomaticReadAllowed();
      updateSayKeys();
      soundMachine = view.getSoundMachine();
      if (soundMachine == null)
        soundMachine = new DefaultSoundMachine();
      // The pool plays on the system stream and has room for up to 20 simultaneous streams.
      soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 0);
      soundMachine.attachTo(view, soundPool);
    } else {
      // This machine is never attached, so its map stays null and every lookup returns
      // Integer.MIN_VALUE; as a result, key presses play no sound at all, not even system effects.
      soundMachine = new DefaultSoundMachine();
      automaticReadAllowed = false;
      soundMachine.unload();
    }

    loadAudio(context);
  }

  public final void loadAudio(final Context context) {
    // Sound effects are loaded only once. An exception leaves audioLoaded false, so the next key
    // press tries again.
    if (!audioLoaded) {
      try {
        if (audioManager == null)
          audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        audioManager.loadSoundEffects();
        audioLoaded = true;
      } catch (Exception e) {
      }
    }

    // The ringer mode is read again on every call, even when the effects are already loaded.
    if (audioManager != null)
      silentMode = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
  }

  public final void playKeySound(final Context context, final int primaryCode) {
    try {
      if (!audioLoaded)
        loadAudio(context);

      // Vibration happens before, and apart from, all of the sound conditions below.
      if (vibrateDuration > 0)
        vibrate(context, vibrateDuration);

      if (soundEnabled &&
          !silentMode &&
          !audioManager.isMusicActive()) {
        // Starting at MIN_VALUE means nothing plays if there is no sound machine.
        Integer soundId = Integer.MIN_VALUE;
        boolean playSystemSound = false;
        if (soundMachine != null) {
          switch (primaryCode) {
            // Each case asks the machine for its sample; a null answer switches to the matching
            // system key-press effect, which AudioManager plays in place of a pool sample.
            case Keyboard.KEYCODE_DELETE: {
              soundId = soundMachine.getSoundIdFor(SoundType.KEYPRESS_DELETE_SOUND);
              if (soundId == null) {
                playSystemSound = true;
                soundId = AudioManager.FX_KEYPRESS_DELETE;
              }
            }
            break;
            case '\n': {
              soundId = soundMachine.getSoundIdFor(SoundType.KEYPRESS_RETURN_SOUND);
              if (soundId == null) {
                playSystemSound = true;
                soundId = AudioManager.FX_KEYPRESS_RETURN;
              }
            }
            break;

            case ' ': {
              soundId = soundMachine.getSoundIdFor(SoundType.KEYPRESS_SPACEBAR_SOUND);
              if (soundId == null) {
                playSystemSound = true;
                soundId = AudioManager.FX_KEYPRESS_SPACEBAR;
              }
            }
            break;
            default:
            {
              soundId = soundMachine.getSoundIdFor(SoundType.KEYPRESS_STANDARD_SOUND);
              if (soundId == null) {
                playSystemSound = true;
                soundId = AudioManager.FX_KEYPRESS_STANDARD;
              }
            }
          }
        }
        if (soundId != Integer.MIN_VALUE && soundId != null) {
          if (playSystemSound) {
            if (audioManager != null)
              audioManager.playSoundEffect(soundId, keyVolume);
          } else {
            if (soundPool != null) {
              // Stopping the previous stream keeps the pool from layering rapid key sounds.
              if (currentStreamId != null)
                soundPool.stop(currentStreamId);//stop the previous key sound before playing the next one
              currentStreamId = soundPool.play(soundId,
                  keyVolume, keyVolume, 1, 0, 1F);
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure is logged together with the key code and the read settings, so a key press
      // never throws.
      FlurryTracker.getInstance().logErrorEvent(context, "HapticManager",
          "sound error primaryCode=" + primaryCode +
              ", readMode=" + (readMode != null ? readMode.name() : "Null") +
              ", sayKeys=" + sayKeys, e, KeyFeedbackManager.class.getName());
    }
  }

  public final void vibrate(final Context context, final long millis) {
    // The vibrator is looked up only once per setup. With no vibrator, vibrateDuration is set to
    // 0, so later key presses skip vibration; other callers get nothing because vibrator stays
    // null.
    if (!vibratorChecked) {
      if (ViewHelper.hasVibrator(context)) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      } else {
        vibrateDuration = 0;
      }
      vibratorChecked = true;
    }

    if (millis > 0 && vibrator != null)
      vibrator.vibrate(millis);
  }

  public final void release() {
    // The samples are unloaded before the pool itself is released; the passed pool is known to be
    // non-null here.
    if (soundPool != null) {
      if (soundMachine != null)
        soundMachine.setSoundPool(soundPool);//we know it's not null

      try {
        soundPool.release();
      } catch (Exception e) {
      }
      soundPool = null;
    }

    if (audioManager != null)
      audioManager.unloadSoundEffects();

    // Clearing these fields makes the next loadAudio and vibrate calls check everything again from
    // scratch.
    soundMachine = null;
    vibrator = null;
    vibratorChecked = false;
    audioManager = null;
    audioLoaded = false;
    currentStreamId = null;
  }

  public final void onAutoCorrect(final Context context, final CharSequence originalWord,
                                  final CharSequence selectedWord,
                                  final boolean committed, final Locale locale) {
    // Speech is on when sayKeys is set, or in CORRECTION_ONLY mode only for committed corrections.
    final boolean autoReadSelected = sayKeys ||
        (ReadAloudMode.CORRECTION_ONLY.equals(readMode) && committed);
    if (!silentMode) {
      if (autoReadSelected) {
        // A committed, non-empty correction is spoken; otherwise the word the user typed is
        // spoken.
        if (committed && !TextUtils.isEmpty(selectedWord)) {
          TtsHelper.speak(selectedWord.toString(), locale);
        } else if (originalWord != null) {
          TtsHelper.speak(originalWord.toString(), locale);
        }
      }

      // The correction sound needs the setting on, a commit, and an attached pool and machine.
      if (autoCorrectSound && committed && soundPool != null && soundMachine != null) {
        soundPool.play(soundMachine.getSoundIdFor(SoundType.AUTO_CORRECTION_SOUND),
            correctionVolume, correctionVolume, 1, 0, 1F);
      }
    }

    // This vibration sits outside the silent-mode check, so a commit still vibrates when the
    // ringer is silenced.
    if (committed) {
      vibrate(context, vibrateDurationOther);
    }
  }

  //<editor-fold desc="setters">

  public final void setAutoCorrectSound(boolean autoCorrectSound) {
    this.autoCorrectSound = autoCorrectSound;
  }

  public final void setVibrateDurationOther(long vibrateDurationOther) {
    this.vibrateDurationOther = vibrateDurationOther;
  }

  public final void setKeyVolume(float keyVolume) {
    this.keyVolume = keyVolume;
  }

  public final void setCorrectionVolume(float correctionVolume) {
    this.correctionVolume = correctionVolume;
  }

  public final void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  public final void setVibrateDuration(long vibrateDuration) {
    this.vibrateDuration = vibrateDuration;
  }

  public final boolean setReadMode(ReadAloudMode readMode) {
    this.readMode = readMode;
    // The return value is true when any read-aloud mode is active, including CORRECTION_ONLY.
    return updateSayKeys();
  }

  private boolean updateSayKeys() {
    // AUTOMATIC counts only when the view allowed automatic reading. For example, AUTOMATIC with
    // that permission false leaves sayKeys false, and updateSayKeys returns false.
    sayKeys =
        ((ReadAloudMode.AUTOMATIC.equals(readMode) && automaticReadAllowed) ||
            (ReadAloudMode.ALWAYS_READ.equals(readMode)));
    return sayKeys
        || ReadAloudMode.CORRECTION_ONLY.equals(readMode);
  }
  //</editor-fold>
}
