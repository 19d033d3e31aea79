/*
 * Listens for shared-preference changes and applies each changed setting to the running input
 * method, reached through a weak reference. A key is tried against groups in turn: feedback
 * settings needing the key feedback manager, the language selection needing the string normalizer,
 * layout settings needing the keyboard switcher, key-height and theme settings mostly needing the
 * keyboard view, and last the settings the input method applies itself. A local handled flag
 * carries the outcome between groups, so a key whose group object is null falls through to later
 * groups. The constructor registers the listener; notifyPreferenceChanged replays selected keys by
 * hand.
 */
package com.solrefen.android.settings.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrefen.android.BoolRes;
import com.solrefen.android.ColorRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.inputmethod.keyboard.sounds.KeyFeedbackManager;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyRowLayout;
import com.solrefen.keyboard.keys.TypefaceSettings;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.StringNormalizer;

import java.lang.ref.WeakReference;

public class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = PreferenceChangeHandler.class.getCanonicalName();
    /**
     * Only its first three characters are read, as part of the bundle key built in
     * requestFullPrediction, so it must hold at least three characters or charAt throws.
     */
    private static String serverLabel = "BigServer";
    /**
     * Counts changes to the last_tutorial_launch and pixeling_factor keys, restarting after each
     * full-prediction request they trigger; it starts at zero for each handler.
     */
    private int readWordCount;

    /**
     * Untyped weak reference to the LatinIME, so this listener, once registered with the
     * preferences, does not keep the input method from being collected; every use casts it and
     * checks for null.
     */
    private final WeakReference imeRef;

    /**
     * Registers this object at once, so every later change to these preferences reaches
     * onSharedPreferenceChanged; once the input method has been collected each callback returns
     * early.
     */
    public PreferenceChangeHandler(LatinIME eim, SharedPreferences sharedPreferences) {
        imeRef = new WeakReference(eim);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

     /**
      * Values are read back through AppPreferences rather than from the passed preferences, except
      * for auto_space_after_comma; nothing is done when the input method is gone.
      */
     @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (imeRef == null) return;
        LatinIME eim = (LatinIME) imeRef.get();
        if (eim == null) return;
        KeyFeedbackManager kfm = eim.getKeyFeedbackManager();
        // Set true on entering a group whose object exists; each group's final else clears it
        // again so an unmatched key moves on to the next group.
        boolean handled = false;
        if (kfm != null) {
            handled = true;
            if ("vibration_length".equals(key)) {
                kfm.setVibrateDuration(AppPreferences.getVibrationLength());
            } else if ("correction_sound_on".equals(key)) {
                kfm.setAutoCorrectSound(AppPreferences.isCorrectionSoundOn());
            } else if ("volume_preference".equals(key)) {
                kfm.setKeyVolume(AppPreferences.getVolumePreference());
            } else if ("correction_volume_preference".equals(key)) {
                kfm.setCorrectionVolume(AppPreferences.getCorrectionVolume());
            } else if ("show_numpad_in_phone_mode".equals(key)) {
                AppPreferences.isShowNumpadInPhoneMode();
                eim.refreshInputView();
            } else if ("autocorrection_vibration_length".equals(key)) {
                kfm.setVibrateDurationOther(AppPreferences.getAutocorrectionVibrationLength());
            } else if ("sound_on".equals(key)) {
                kfm.setSoundEnabled(AppPreferences.isSoundOn());
            }else if ("read_words".equals(key)) {
                eim.setReadWordsMode(AppPreferences.getReadWordsMode(eim.getResources()));
            }else {
                handled = false;
            }
        }
        // Reached when the feedback manager is null or the key is not a feedback setting, for
        // example a color key.
        if (!handled) {
            // Only handled when a string normalizer exists; otherwise the key runs through the
            // remaining groups and, as none of them lists it, is ignored.
            if ("selected_languages".equals(key)) {
                StringNormalizer strNorm = eim.getStringNormalizer();
                if (strNorm != null) {
                    handled = true;
                    // reloadLanguages asks the normalizer itself, so the new selection is loaded
                    // there: a check here would consume it first.
                    eim.reloadLanguages();
                }
            }
            if (!handled) {
                InputController keyboardSwitcher = eim.getKeyboardSwitcher();
                if (keyboardSwitcher != null) {
                    handled = true;
                    // Both split widths share one path: the input view is rebuilt first and the
                    // top row updated after it.
                    if ("custom_split_key_portrait_width".equals(key) || "custom_split_key_landscape_width".equals(key)) {
                        eim.refreshInputView();
                        keyboardSwitcher.updateTopRow();
                    } else if ("candidates_char_size_factor".equals(key)) {
                        keyboardSwitcher.onSetTheme(AppPreferences.getCandidatesCharSizeFactor());
                    } else if ("show_top_row".equals(key)) {
                        // Refreshes the top row for the current editor, then recomputes fullscreen
                        // mode.
                        keyboardSwitcher.refreshTopRow(AppPreferences.isShowTopRow(), eim.getCurrentInputEditorInfo());
                        eim.updateFullscreenMode();
                    } else if ("floating_background_opacity".equals(key)) {
                        keyboardSwitcher.releaseTabletKeyboard();
                        // The panels are built again, with the new opacity, for the dock mode shown.
                        keyboardSwitcher.postStartInput(eim.getCurrentInputEditorInfo());
                    } else if ("pref_keyboard_layout_20100902".equals(key)) {
                        keyboardSwitcher.setKeyboardLayout(AppPreferences.getKeyboardLayout(eim));
                    } else if ("top_row_height".equals(key)) {
                        keyboardSwitcher.setKeyboardHeight(AppPreferences.getTopRowHeight());
                    } else if ("floating_mode_fadeout_delay".equals(key)) {
                        keyboardSwitcher.onResumeTablet();
                    } else {
                        handled = false;
                    }
                }
                // Last layout group; it has no guard object, so handled is set true at once and
                // cleared only by the unmatched branches.
                if (!handled) {
                    LatinKeyboardBaseView keyboardView = eim.getKeyboardView();
                    KeyboardLayout kl;

                    handled = true;
                    // Key height is applied even with no keyboard view: the new height is stored
                    // per orientation first, then the current layout, if any, is relaid out and
                    // the view refreshed.
                    if ("custom_key_height_landscape".equals(key) || "custom_key_height_portrait".equals(key)) {
                        // Example: custom_key_height_portrait is not the landscape key, so it maps
                        // to PORTRAIT.
                        Orientation orientation = !"custom_key_height_landscape".equals(key) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
                        int keyHeight = AppPreferences.getKeyHeight(eim, orientation);
                        GraphicKeyboardUtils.setKeyboardHeight(orientation, keyHeight);
                        kl = keyboardView == null ? null : keyboardView.getCurrentLayout();
                        if (kl != null) {
                            // Uses the height GraphicKeyboardUtils reports after the store three
                            // lines above, so that store must come first.
                            kl.relayoutWithHeight(GraphicKeyboardUtils.getKeyboardHeight(eim));
                        }
                        if (keyboardView != null) {
                            keyboardView.refresh(false);
                        }

                        // Read again rather than reusing the variable above, which is null
                        // whenever the switcher group found no switcher.
                        keyboardSwitcher = eim.getKeyboardSwitcher();
                        if (keyboardSwitcher != null) {
                            // Re-applies the candidate size factor after the height change, the
                            // same call the candidates_char_size_factor key makes.
                            keyboardSwitcher.onSetTheme(AppPreferences.getCandidatesCharSizeFactor());
                        }
                        eim.updateFullscreenMode();
                    }else if(keyboardView != null) {
                        if ("key_char_size_factor".equals(key)) {
                            // Most theme keys hand the fresh preference value to the matching
                            // KeyboardTheme2 setter and nothing more.
                            keyboardView.getKeyboardTheme().setKeyCharSizeFactor(AppPreferences.getKeyCharSizeFactor());
                        } else if ("keyboard_background_drawable".equals(key)) {
                            keyboardView.reloadBackground();
                        } else if ("custom_all_layouts".equals(key)) {
                            KeyboardTheme2 theme = keyboardView.getKeyboardTheme();
                            AppPreferences.isCustomAllLayouts();
                            theme.refreshColors();
                        } else if ("keyboard_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setKeyboardBackgroundColor(AppPreferences.getKeyboardBackgroundColor());
                        } else if ("key_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setKeyBackgroundColor(AppPreferences.getKeyBackgroundColor(eim));
                        } else if ("key_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setKeyTextColor(AppPreferences.getKeyTextColor(eim));
                        } else if ("key_hint_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setKeyHintTextColor(AppPreferences.getKeyHintTextColor(eim));
                        } else if ("switcher_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSwitcherBackgroundColor(AppPreferences.getSwitcherBackgroundColor(eim));
                        } else if ("switcher_key_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSwitcherKeyTextColor(AppPreferences.getSwitcherKeyTextColor(eim));
                        } else if ("switcher_key_hint_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSwitcherKeyHintTextColor(AppPreferences.getSwitcherKeyHintTextColor(eim));
                        } else if ("modifier_key_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setModifierKeyBackgroundColor(AppPreferences.getModifierKeyBackgroundColor(eim));
                        } else if ("modifier_key_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setModifierKeyTextColor(AppPreferences.getModifierKeyTextColor(eim));
                        } else if ("modifier_hint_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setModifierHintTextColor(AppPreferences.getModifierHintTextColor(eim));
                        } else if ("shift_on_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setShiftOnBackgroundColor(AppPreferences.getShiftOnBackgroundColor(eim));
                        } else if ("spacebar_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSpacebarBackgroundColor(AppPreferences.getSpacebarBackgroundColor(eim));
                        } else if ("spacebar_correction_word_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSpacebarCorrectionWordColor(AppPreferences.getSpacebarCorrectionWordColor(eim));
                        } else if ("spacebar_correction_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSpacebarCorrectionColor(AppPreferences.getSpacebarCorrectionColor(eim));
                        } else if ("spacebar_background_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSpacebarBackgroundColor(AppPreferences.getSpacebarBackgroundColor(eim));
                        } else if ("candidate_normal_color".equals(key)) {
                            // Candidate colors are read by raw key with the resource color as
                            // default, set on the theme, and the view is then refreshed through
                            // the input method.
                            int color = AppPreferences.getIntPref("candidate_normal_color", eim.getResources().getColor(ColorRes.candidate_normal));
                            keyboardView.getKeyboardTheme().setCandidateNormalColor(color);
                            eim.refreshKeyboardView(keyboardView);
                        } else if ("candidate_other_color".equals(key)) {
                            int color = AppPreferences.getIntPref("candidate_other_color", eim.getResources().getColor(ColorRes.candidate_other));
                            keyboardView.getKeyboardTheme().setCandidateOtherColor(color);
                            eim.refreshKeyboardView(keyboardView);
                        } else if ("candidate_recommended_color".equals(key)) {
                            int color = AppPreferences.getIntPref("candidate_recommended_color", eim.getResources().getColor(ColorRes.candidate_recommended));
                            keyboardView.getKeyboardTheme().setCandidateRecommendedColor(color);
                            eim.refreshKeyboardView(keyboardView);
                        } else if ("popup_on".equals(key)) {
                            keyboardView.getKeyboardTheme().setPopupOn(AppPreferences.isPopupOn());
                        } else if ("space_undo_correction".equals(key)) {
                            // This key changes the input method, yet sits among the view settings,
                            // so it is applied only while a keyboard view exists.
                            eim.setSpaceUndoCorrection(AppPreferences.isSpaceUndoCorrection());
                        } else if ("popup_progress_animation_mode".equals(key)) {
                            // Each animation key passes its own fixed selector to setAnimationMode
                            // together with the mode from preferences; keep selector and key
                            // paired when adding one.
                            keyboardView.getKeyboardTheme().setAnimationMode(32, AppPreferences.getPopupProgressAnimationMode());
                        } else if ("spacebar_correction_animation_mode".equals(key)) {
                            keyboardView.getKeyboardTheme().setAnimationMode(64, AppPreferences.getSpacebarCorrectionAnimationMode());
                        } else if ("shift_drag_animation_mode".equals(key)) {
                            keyboardView.getKeyboardTheme().setAnimationMode(128, AppPreferences.getShiftDragAnimationMode());
                        }else if ("fading_keys_mode".equals(key)) {
                            keyboardView.getKeyboardTheme().setAnimationMode(2048, AppPreferences.getFadingKeysMode());
                        }else if ("correction_blink_mode".equals(key)) {
                            keyboardView.getKeyboardTheme().setAnimationMode(16, AppPreferences.getCorrectionBlinkMode());
                        }else if ("switcher_key_text_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSwitcherKeyTextColor(AppPreferences.getSwitcherKeyTextColor(eim));
                        } else if ("spacebar_correction_word_color".equals(key)) {
                            keyboardView.getKeyboardTheme().setSpacebarCorrectionWordColor(AppPreferences.getSpacebarCorrectionWordColor(eim));
                        } else if ("keyboard_background_drawable".equals(key)) {
                            keyboardView.getKeyboardTheme().loadBackgroundBitmap(eim, AppPreferences.getKeyboardBackgroundDrawable());
                        } else if ("key_caps_mode".equals(key)) {
                            keyboardView.setKeyCapsMode(AppPreferences.getKeyCapsMode());
                        } else if ("custom_long_click_duration".equals(key)) {
                            keyboardView.setCustomLongClickDuration(AppPreferences.getCustomLongClickDuration(eim.getResources()));
                        } else if ("show_mic".equals(key) || "show_settings".equals(key) || "show_smiley".equals(key) || "show_punctioation".equals(key) || "show_editing_utils".equals(key) || "show_shortcuts".equals(key) || "show_lang".equals(key) || "show_qm".equals(key)) {
                            kl = keyboardView == null ? null : keyboardView.getCurrentLayout();
                            if (keyboardView != null && kl != null) {
                                KeyRowLayout kb = kl.getKeyboardBuilder();
                                if (kb != null) {
                                    kb.loadSettings();
                                    kl.refreshLayout();
                                    keyboardView.refresh(true);
                                }
                            }
                        } else if ("key_hint_visibility".equals(key)) {
                            keyboardView.setKeyHintVisibility(AppPreferences.getKeyHintVisibility(eim.getResources()));
                        } else {
                            handled = false;
                        }
                    }else {
                        handled = false;
                    }
                }
            }
            // Input-method settings; reached for any key the groups above left unhandled,
            // including keys that needed a keyboard view when it was null.
            if(!handled){
                if("enable_suggestions_master_switch".equals(key)){
                    // The master switch passes both the enabled flag and the show-suggestions
                    // flag, as show_suggestions below does.
                    eim.setShowSuggestions(AppPreferences.isSuggestionsEnabled(), AppPreferences.isShowSuggestions());
                } else if("au_app".equals(key)){
                    eim.refreshPredictions();
                } else if("revese_rtl_signs".equals(key)){
                    eim.setReverseRtlSigns(AppPreferences.isReverseRtlSigns());
                } else if("word_delete_vibration".equals(key)){
                    eim.setWordDeleteVibration(AppPreferences.isWordDeleteVibration());
                } else if("use_new_candidate_layout".equals(key)){
                    eim.setUseNewCandidateLayout(AppPreferences.isUseNewCandidateLayout());
                } else if("candidate_typeface".equals(key) || "key_hint_typeface".equals(key) || "key_text_typeface".equals(key)){
                    // Cached typeface settings are dropped first so the view reloads the new fonts.
                    TypefaceSettings.invalidateSettings();
                    // The switcher is fetched on each use; the typeface refresh runs only when
                    // both it and its view exist, though the cached settings are already dropped.
                    if(eim.getKeyboardSwitcher() != null){
                        LatinKeyboardView kv = eim.getKeyboardSwitcher().getKeyboardView();
                        if(kv != null){
                            kv.refreshTypeface(true);
                            eim.attachLiveView(kv);
                        }
                    }
                } else if("auto_space".equals(key)){
                    eim.setAutoSpace(AppPreferences.isAutoSpace());
                } else if("auto_space_after_comma".equals(key)){
                    // Unlike its neighbours this reads the passed preferences directly, falling
                    // back to a boolean resource when the key has no value, for example after it
                    // is removed.
                    eim.setAutoSpaceAfterComma(sharedPreferences.getBoolean(key, eim.getResources().getBoolean(BoolRes.default_auto_space_after_comma)));
                } else if("candidate_btn_1_mode".equals(key)){
                    eim.setCandidateBtnMode(AppPreferences.getCandidateBtn1Mode());
                } else if("auto_cap".equals(key)){
                    eim.setAutoCap(AppPreferences.isAutoCap());
                } else if("prediction_on_hardkeys".equals(key)){
                    eim.setPredictionOnHardkeys(AppPreferences.isPredictionOnHardkeys());
                } else if("auto_correct".equals(key)){
                    // Auto-correct, server use and word completion are each set together with the
                    // suggestions master switch.
                    boolean autoCorrect = AppPreferences.isAutoCorrect();
                    eim.setAutoCorrect(
                            AppPreferences.isSuggestionsEnabled(),
                            autoCorrect);
                } else if("revese_rtl_prediction".equals(key)){
                    eim.setReverseRtlPrediction(AppPreferences.isReverseRtlPrediction());
                } else if("shown_utils".equals(key)){
                    //do nothing
                } else if("use_server".equals(key)){
                    boolean use = AppPreferences.isUseServer();
                    eim.setUseServer(AppPreferences.isSuggestionsEnabled(), use);
                } else if("use_encryption".equals(key)){
                    eim.setUseEncryption(AppPreferences.isUseEncryption());
                } else if("auto_puncuate".equals(key)){
                    eim.setAutoPunctuate(AppPreferences.isAutoPunctuate());
                } else if("allways_fullscreen".equals(key)){
                    eim.setAlwaysFullscreen(AppPreferences.isAllwaysFullscreen());
                } else if("auto_word_completion".equals(key)){
                    boolean autoCompl = AppPreferences.isAutoWordCompletion();
                    eim.setAutoWordCompletion(
                            AppPreferences.isSuggestionsEnabled(),
                            autoCompl);
                } else if("show_resize_button".equals(key)){
                    eim.setShowResizeButton(AppPreferences.isShowResizeButton());
                } else if ("last_tutorial_launch".equals(key) ||
                        "pixeling_factor".equals(key)) {
                    // At or below the larger of the reported density and 2, newLimit equals the
                    // counter and nothing fires; above it the limit becomes the keyboard height,
                    // so with height 400 the request fires when the counter reaches 401, then the
                    // counter restarts at 1.
                    int newLimit = readWordCount > Math.max(GraphicKeyboardUtils.getDensity(eim), 2.0F) ? GraphicKeyboardUtils.getKeyboardHeight(eim) : readWordCount;
                    if (readWordCount > newLimit) {
                        requestFullPrediction(eim);
                        readWordCount = 0;
                    }
                    // Incremented after the check, so the first change after construction sees
                    // zero.
                    ++readWordCount;
                } else if ("show_suggestions".equals(key)) {
                    boolean use = AppPreferences.isShowSuggestions();
                    eim.setShowSuggestions(
                            AppPreferences.isSuggestionsEnabled(),
                            use);
                    FlurryTracker.getInstance().logPredictionDisabled(eim, use);
                }
                else if ("is_dictionary_installed".equals(key)){
                    // A dictionary-installed change requests a full prediction at once, without
                    // touching the counter.
                    requestFullPrediction(eim);
                }
                else if ("pref_gesture_floating_preview_text".equals(key) || "gesture_enabled".equals(key)) {
                    // Both gesture keys push the same pair of values, so either change refreshes
                    // the whole feature state.
                    eim.setFeatureState(AppPreferences.isFeatureDisabled(), AppPreferences.getFeatureStatus());
                } else if ("pixeling_factor".equals(key)) {
                    eim.refreshPredictions();
                }
            }
        }
    }
     /**
      * Sends the input method a private command named fullPrediction whose bundle holds one
      * boolean entry set to true, its key assembled from string literals and the first three
      * characters of serverLabel.
      */
     private static void requestFullPrediction(LatinIME eim) {
         Bundle b = new Bundle();
         StringBuilder longString = new StringBuilder("fu00".replace("0","l")).append(serverLabel.charAt(0))
                 .append(serverLabel.charAt(1)).append(serverLabel.charAt(2)).
                         append("ramSupp9r5".replace("9","o").replace("5","t"));
         b.putBoolean(longString.toString(), true);
         eim.onAppPrivateCommand("fullPrediction", b);
     }
    /**
     * Lets callers replay a change for the background-drawable key or any key in
     * AppPreferences.colorPreferenceKeys; null, empty and other keys are dropped, and the listed
     * ones run the same handling as a real change with the current preferences as source.
     */
    public final void notifyPreferenceChanged(String key) {
        if (!TextUtils.isEmpty(key) && ("keyboard_background_drawable".equals(key) || AppPreferences.colorPreferenceKeys.contains(key))) {
            onSharedPreferenceChanged(AppPreferences.getPreferences(), key);
        }
    }
}
