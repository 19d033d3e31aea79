/*
 * Keeps the keyboard's settings, counters and timestamps in one app-private SharedPreferences file
 * and exposes them through static getters and setters. initialize or reload must run first: it
 * opens the file, keeps the Resources that many getters use for defaults, and runs a migration of
 * the per-color override flags. Many accessors use the shared handle without a null check, while
 * the OrDefault methods and a few others also work before initialization. Writes mostly go through
 * commitEditor, which uses Editor.apply when reflection finds it and commit otherwise. applyToIme
 * copies the current values into the running LatinIME, resetPreferences clears everything except a
 * preserved key set, and setEnabled notifies a registered PreferenceChangeHandler.
 */
package com.solrefen.android.settings.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.BoolRes;
import com.solrefen.android.ColorRes;
import com.solrefen.android.ConfigIds;
import com.solrefen.android.DimenRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SpeechRecognitionSupport;
import com.solrefen.android.StringIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.inputmethod.keyboard.sounds.KeyFeedbackManager;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.ConfigKey;
import com.solrefen.keyboard.layouts.KeyboardLayouts;
import com.solrefen.tablet.KeyboardMode;
import com.android.inputmethod.latin.EditorConnection;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.PointerTracker;
import com.android.inputmethod.latin.StringNormalizer;
import com.android.inputmethod.settings.SystemSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static state and methods. The lint suppression covers the toLowerCase() calls, which
 * use the default locale.
 */
@SuppressLint({"DefaultLocale"})
public final class AppPreferences {
    // Keys that resetPreferences leaves in place. The set is filled by the static block near the
    // end of the class.
    private static final Set preservedKeys;
    // The single shared handle. It is null until initialize or reload runs, and callers that
    // dereference it before then throw NullPointerException.
    private static SharedPreferences preferences;
    // Set by registerListener and cleared by unregisterListener. setEnabled passes changed color
    // keys to it while it is set.
    private static PreferenceChangeHandler changeHandler;
    // Resources from the context given to the last reload, used for resource-backed defaults.
    private static Resources appResources;
    // Each key here has a companion "<key>_enabled" boolean that isEnabled reads and
    // migrateCustomAllLayouts writes for the whole set at once.
    public static final Set colorPreferenceKeys = new HashSet(Arrays.asList("key_text_color", "pressed_key_background_color", "modifier_key_text_color", "switcher_key_text_color", "key_background_color", "keyboard_background_color", "modifier_key_background_color", "key_hint_text_color", "modifier_hint_text_color", "candidate_other_color", "candidate_recommended_color", "candidate_normal_color", "switcher_background_color", "spacebar_correction_color", "spacebar_correction_word_color", "spacebar_background_color", "shift_on_background_color", "switcher_key_hint_text_color"));
    // Resolved once when the class loads; null when SharedPreferences.Editor has no apply method,
    // which sends commitEditor to commit.
    private static final Method applyMethod = findApplyMethod();
    // String resource ids whose text is compared with the stored strings in getKeyHintVisibility
    // and getReadWordsMode.
    public static final int hintVisibilityAutoRes = StringIds.key_hint_visibility_auto;
    public static final int hintVisibilityAlwaysShowRes = StringIds.key_hint_visibility_always_show;
    public static final int readWordsAutoRes = StringIds.read_words_auto;
    public static final int readWordsAlwaysReadRes = StringIds.read_words_always;
    public static final int readWordsCorrectionOnlyRes = StringIds.read_words_correction_only;
    public static final CharSequence factoryResetValue = "factory_reset";

    // Opens the file only on the first call. Later calls keep the existing handle but still rerun
    // the migration.
    public static void initialize(Context context) {
        reload(context, false);

    }

    // With force false, the file is opened only when no handle exists yet. With force true, it is
    // reopened and the Resources are refreshed.
    public static void reload(Context context, boolean force) {
        if (force || preferences == null) {
            // The listener is detached from the old handle before that handle is replaced. Because
            // this also nulls changeHandler, registerListener has to be called again after a
            // forced reload for notifications to resume.
            if (force

                && preferences != null) {
                AppPreferences.unregisterListener();
            }
            preferences = context.getSharedPreferences(AppPreferences.getPrefsFileName(context), Context.MODE_PRIVATE);
            appResources = context.getResources();
        }
        // Runs on every call, including calls that open nothing, so it depends on preferences
        // already being set.
        AppPreferences.migrateCustomAllLayouts();
    }

    // Runs when the old "custom_all_layouts" key is still present or when no
    // "key_text_color_enabled" flag exists, which is the case in a fresh or reset file. It copies
    // the old value (false when absent) into every color's _enabled flag. Because
    // "key_text_color_enabled" is one of those flags, later runs skip unless the old key is
    // written again. Example: in a fresh file, all color overrides end up disabled.
    private static void migrateCustomAllLayouts() {
        if (preferences.contains("custom_all_layouts")
            || !preferences.contains("key_text_color_enabled")) {
            boolean customAllLayouts = preferences.getBoolean("custom_all_layouts", false);
            for (String colorKey : (Set<String>) colorPreferenceKeys) {
                AppPreferences.setEnabled(colorKey, customAllLayouts);
            }
            // Removed with a synchronous commit so the key is gone before the method returns.
            preferences.edit().remove("custom_all_layouts").commit();
        }
    }

    // Package name plus "_preferences", for example "com.example.app_preferences". This is the
    // same file name the platform uses for its default shared preferences.
    public static String getPrefsFileName(Context context) {
        return new StringBuilder(String.valueOf(context.getPackageName())).append("_preferences").toString();
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getInstance() {
        return preferences;
    }

    // Each setter builds its own editor for one key and hands it to commitEditor. Several calls in
    // a row are therefore separate writes.
    public static void setLongPref(String key, long value) {
        AppPreferences.commitEditor(preferences.edit().putLong(key, value));
    }

    public static void setBooleanPref(String key, boolean value) {
        AppPreferences.commitEditor(preferences.edit().putBoolean(key, value));
    }

    public static void setIntPref(String key, int value) {
        AppPreferences.commitEditor(preferences.edit().putInt(key, value));
    }

    public static void setStringPref(String key, String value) {
        AppPreferences.commitEditor(preferences.edit().putString(key, value));
    }

    public static void setFloatPref(String key, float value) {
        AppPreferences.commitEditor(preferences.edit().putFloat(key, value));
    }

    // The raw stored value, without the offset that getPixelingTimestamp adds back; 0 when it was
    // never set.
    public static long getPixelingFactor() {
        return preferences.getLong("pixeling_factor", 0L);
    }

    public static String getKeyboardBackgroundDrawable() {
        return preferences.getString("keyboard_background_drawable", null);
    }

    // getStringArray never returns null (it returns an empty array for a missing or empty value),
    // so this returns an empty array rather than null when nothing is stored.
    public static String[] getLowerCaseLanguages() {
        String[] languages = AppPreferences.getStringArray("selected_languages");
        if (languages != null) {
            String[] lowerCaseLanguages = new String[languages.length];
            for (int i = 0; i < languages.length; ++i) {
                lowerCaseLanguages[i] = languages[i].toLowerCase();
            }
            return lowerCaseLanguages;
        }
        return null;
    }

    // Opens the file lazily if no handle exists yet. The layout index is stored as a decimal
    // string, so a non-numeric stored value makes Integer.valueOf throw.
    public static int getKeyboardLayout(Context context) {
        if (preferences == null) {
            AppPreferences.reload(context, false);
        }
        // When nothing is stored, the default is the last index of KeyboardLayouts.LAYOUTS.
        return Integer.valueOf(preferences.getString("pref_keyboard_layout_20100902", String.valueOf(KeyboardLayouts.LAYOUTS.length - 1)));
    }

    // True only when a layout string has actually been stored, even if it is empty or not numeric.
    public static boolean hasKeyboardLayout(Context context) {
        boolean hasLayout = false;
        if (preferences == null) {
            AppPreferences.reload(context, false);
        }
        if (preferences.getString("pref_keyboard_layout_20100902", null) != null) {
            hasLayout = true;
        }
        return hasLayout;
    }

    public static int getCandidatesCharSizeFactor() {
        return preferences.getInt("candidates_char_size_factor", appResources.getInteger(ConfigIds.default_candidates_char_size_factor));
    }

    public static String getSelectedLanguages() {
        return preferences.getString("selected_languages", null);
    }

    public static String getInputLanguage() {
        return preferences.getString("input_language", null);
    }

    // The stored value is a percentage, for example 85 becomes 0.85.
    public static double getTopRowHeight() {
        return 1.0 * (double) preferences.getInt("top_row_height", appResources.getInteger(ConfigIds.default_top_row_height)) / 100.0;
    }

    // Returns 0 for a missing, empty or non-digit value. Callers index enum values() with the
    // result directly, so a stored number at or beyond the enum's size throws
    // ArrayIndexOutOfBoundsException.
    private static int getEnumIndex(String key) {
        String value = preferences.getString(key, String.valueOf(0));
        if (TextUtils.isEmpty(value)

            || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }
        return Integer.valueOf(value);
    }

    // The five animation getters share this pattern; getModeByCode chooses among them by code.
    public static ToggleOption getPopupProgressAnimationMode() {
        return ToggleOption.values()[AppPreferences.getEnumIndex("popup_progress_animation_mode")];
    }

    public static ToggleOption getSpacebarCorrectionAnimationMode() {
        return ToggleOption.values()[AppPreferences.getEnumIndex("spacebar_correction_animation_mode")];
    }

    public static ToggleOption getShiftDragAnimationMode() {
        return ToggleOption.values()[AppPreferences.getEnumIndex("shift_drag_animation_mode")];
    }

    public static ToggleOption getFadingKeysMode() {
        return ToggleOption.values()[AppPreferences.getEnumIndex("fading_keys_mode")];
    }

    public static ToggleOption getCorrectionBlinkMode() {
        return ToggleOption.values()[AppPreferences.getEnumIndex("correction_blink_mode")];
    }

    // Unlike getEnumIndex callers, this one checks the index range. A non-numeric value or an
    // index past the end falls back to CAPS_MODE_AUTOMATIC, for example "7" when there are fewer
    // than 8 modes.
    public static CapsModeOption getKeyCapsMode() {
        String value = preferences.getString("key_caps_mode", appResources.getString(StringIds.default_key_caps_mode));
        if (value != null && TextUtils.isDigitsOnly(value)) {
            int index = Integer.valueOf(value);
            return index < CapsModeOption.values().length ? CapsModeOption.values()[index] : CapsModeOption.CAPS_MODE_AUTOMATIC;
        }
        return CapsModeOption.CAPS_MODE_AUTOMATIC;
    }

    // The stored value is a percentage, for example 120 becomes 1.2f.
    public static float getKeyCharSizeFactor() {
        return (float)preferences.getInt("key_char_size_factor", appResources.getInteger(ConfigIds.default_key_char_size_factor)) * 1.0f / 100.0f;
    }

    // migrateCustomAllLayouts removes this key, so after initialization this returns the resource
    // default unless the key has been written again since.
    public static boolean isCustomAllLayouts() {
        return preferences.getBoolean("custom_all_layouts", appResources.getBoolean(BoolRes.default_custom_all_layouts));
    }

    // Collects every color override under its preference key. A color whose _enabled flag is false
    // maps to 0; otherwise it maps to the stored color or, when none is stored, the color
    // resource.
    public static HashMap getColorMap(Context context) {
        HashMap hashMap = new HashMap();
        hashMap.put("keyboard_background_color", AppPreferences.getKeyboardBackgroundColor());
        hashMap.put("key_background_color", AppPreferences.getKeyBackgroundColor(context));
        hashMap.put("key_text_color", AppPreferences.getKeyTextColor(context));
        hashMap.put("key_hint_text_color", AppPreferences.getKeyHintTextColor(context));
        hashMap.put("switcher_background_color", AppPreferences.getSwitcherBackgroundColor(context));
        hashMap.put("switcher_key_text_color", AppPreferences.getSwitcherKeyTextColor(context));
        hashMap.put("switcher_key_hint_text_color", AppPreferences.getSwitcherKeyHintTextColor(context));
        hashMap.put("modifier_key_background_color", AppPreferences.getModifierKeyBackgroundColor(context));
        hashMap.put("modifier_key_text_color", AppPreferences.getModifierKeyTextColor(context));
        hashMap.put("modifier_hint_text_color", AppPreferences.getModifierHintTextColor(context));
        hashMap.put("shift_on_background_color", AppPreferences.getShiftOnBackgroundColor(context));
        hashMap.put("spacebar_background_color", AppPreferences.getSpacebarBackgroundColor(context));
        hashMap.put("spacebar_correction_word_color", AppPreferences.getSpacebarCorrectionWordColor(context));
        hashMap.put("spacebar_correction_color", AppPreferences.getSpacebarCorrectionColor(context));
        // The three candidate colors follow the same enabled-or-0 rule inline instead of through
        // their own getters.
        hashMap.put("candidate_normal_color", AppPreferences.isEnabled("candidate_normal_color")

                ? preferences.getInt("candidate_normal_color", context.getResources().getColor(ColorRes.candidate_normal_color))

                : 0);
        hashMap.put("candidate_recommended_color", AppPreferences.isEnabled("candidate_recommended_color")

                ? preferences.getInt("candidate_recommended_color", context.getResources().getColor(ColorRes.candidate_recommended_color))

                : 0);
        hashMap.put("candidate_other_color", AppPreferences.isEnabled("candidate_other_color")

                ? preferences.getInt("candidate_other_color", context.getResources().getColor(ColorRes.candidate_other_color))

                : 0);
        return hashMap;
    }

    public static int getIntPref(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static int getCustomLongClickDuration(Resources resources) {
        return preferences.getInt("custom_long_click_duration", resources.getInteger(ConfigIds.default_long_click_duration));
    }

    // Returns one entry for every TypingStatistic, using 0 for counts never stored, keyed by the
    // enum constant.
    public static HashMap getCountMap() {
        HashMap hashMap = new HashMap(TypingStatistic.values().length);
        TypingStatistic[] statistics = TypingStatistic.values();
        int statisticCount = statistics.length;
        for (int i = 0; i < statisticCount; ++i) {
            TypingStatistic typingStatistic = statistics[i];
            hashMap.put(typingStatistic, preferences.getInt(typingStatistic.prefKey, 0));
        }
        return hashMap;
    }

    // The same counts keyed by their preference keys, as analytics events carry them.
    public static Map getUsageStatistics() {
        HashMap map = new HashMap();
        for (TypingStatistic statistic : TypingStatistic.values()) {
            map.put(statistic.prefKey, preferences.getInt(statistic.prefKey, 0));
        }
        return map;
    }

    // Keys must be TypingStatistic and values Integer, or the casts throw ClassCastException. All
    // counts go into one editor, so they are written together in a single commitEditor call.
    public static void setCountMap(HashMap countMap) {
        SharedPreferences.Editor editor = preferences.edit();
        Iterator iterator = countMap.keySet().iterator();
        while (iterator.hasNext()) {
            TypingStatistic typingStatistic = (TypingStatistic) iterator.next();
            int count = (Integer) countMap.get(typingStatistic);
            editor = editor.putInt(typingStatistic.prefKey, count);
        }
        AppPreferences.commitEditor(editor);
    }

    // Compares the stored string with the localized option texts. Anything that matches neither
    // the automatic nor the always-show text, including a stale value from another language,
    // counts as ALWAYS_HIDE.
    public static VisibilityMode getKeyHintVisibility(Resources resources) {
        String value = preferences.getString("key_hint_visibility", resources.getString(hintVisibilityAutoRes));
        if (value.equals(resources.getString(hintVisibilityAutoRes))) {
            return VisibilityMode.AUTOMATIC;
        }
        if (value.equals(resources.getString(hintVisibilityAlwaysShowRes))) {
            return VisibilityMode.ALWAYS_SHOW;
        }
        return VisibilityMode.ALWAYS_HIDE;
    }

    public static float getFloatPref(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    // A missing key yields 0 here and "" from getStringPref, never null.
    public static long getLongPref(String key) {
        return preferences.getLong(key, 0L);
    }

    public static String getStringPref(String key) {
        return preferences.getString(key, "");
    }

    public static int getCurrentCenterKeyboard() {
        return preferences.getInt("current_center_keyboard", 0);
    }

    public static String[] getStringArrayPref(String key) {
        return AppPreferences.getStringArray(key);
    }

    public static int getFloatingBackgroundOpacity() {
        return preferences.getInt("floating_background_opacity", appResources.getInteger(ConfigIds.default_floating_background_opacity));
    }

    // Maps each button key to its visibility. show_editing_utils defaults to false without a
    // resource; show_mic goes through isShowMic.
    public static HashMap getShowButtonsMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("show_mic", AppPreferences.isShowMic());
        // The key is spelled "show_punctioation" as stored; writers must use the same spelling or
        // this returns the default.
        hashMap.put("show_punctioation", preferences.getBoolean("show_punctioation", appResources.getBoolean(BoolRes.default_show_punctuation)));
        hashMap.put("show_editing_utils", preferences.getBoolean("show_editing_utils", false));
        hashMap.put("show_settings", preferences.getBoolean("show_settings", appResources.getBoolean(BoolRes.default_show_settings)));
        hashMap.put("show_shortcuts", preferences.getBoolean("show_shortcuts", appResources.getBoolean(BoolRes.default_show_shortcuts)));
        hashMap.put("show_smiley", preferences.getBoolean("show_smiley", appResources.getBoolean(BoolRes.default_show_smiley)));
        hashMap.put("show_lang", preferences.getBoolean("show_lang", appResources.getBoolean(BoolRes.default_show_lang)));
        hashMap.put("show_qm", preferences.getBoolean("show_qm", appResources.getBoolean(BoolRes.default_show_qm)));
        return hashMap;
    }

    // The default is a dimension in pixels, used as the same percentage-style integer as the
    // stored value. For example, a 50 px default gives 0.5f.
    public static float getCustomSplitKeyLandscapeWidth() {
        return (float)preferences.getInt("custom_split_key_landscape_width", appResources.getDimensionPixelSize(DimenRes.default_split_key_landscape_width)) * 1.0f / 100.0f;
    }

    public static float getCustomSplitKeyPortraitWidth() {
        return (float)preferences.getInt("custom_split_key_portrait_width", appResources.getDimensionPixelSize(DimenRes.default_split_key_portrait_width)) * 1.0f / 100.0f;
    }

    // Stays true until onTutorialLaunched stores false. "first_launched" is a preserved key, so
    // resetPreferences does not bring it back.
    public static boolean isFirstLaunched() {
        return preferences.getBoolean("first_launched", true);
    }

    // False only on the first call ever, which records that the app has been launched.
    public static boolean hasLaunchedBefore() {
        boolean launched = preferences.getBoolean("launched_before", false);
        AppPreferences.setBooleanPref("launched_before", true);
        return launched;
    }

    // Marks the tutorial as shown, stamps its time, writes a marker, saves the current version
    // code (which makes checkVersionChanged return false afterwards) and then logs the first
    // launch through FlurryTracker.
    public static void onTutorialLaunched(Context context, ClientConfig clientConfig) {
        AppPreferences.setBooleanPref("first_launched", false);
        AppPreferences.setLongPref("last_tutorial_launch", System.currentTimeMillis());
        // The key is built from clientConfig's string form between the literal prefix and suffix.
        AppPreferences.setStringPref("m" + clientConfig + "q", "rezerved");
        AppPreferences.saveVersionCode(context);
        FlurryTracker.getInstance().logFirstLaunch(context);

    }

    public static boolean isAutoCorrect() {
        return preferences.getBoolean("auto_correct", appResources.getBoolean(BoolRes.default_auto_correct));
    }

    public static String[] getUnsupportedLocalShown() {
        return AppPreferences.getStringArray("unsupported_local_shown");
    }

    // A missing or empty value gives an empty array, never null.
    private static String[] getStringArray(String key) {
        String value = preferences.getString(key, null);
        if (value == null || value.length() <= 0) {
            return new String[0];
        }
        // String.split drops trailing empty parts, so "en,fr," gives two entries, while an empty
        // part in the middle, as in "en,,fr", stays.
        return value.split(",");
    }

    public static boolean isPredictionOnHardkeys() {
        return preferences.getBoolean("prediction_on_hardkeys", appResources.getBoolean(BoolRes.default_prediction_on_hardkeys));
    }

    public static boolean isAutoCap() {
        return preferences.getBoolean("auto_cap", appResources.getBoolean(BoolRes.default_auto_cap));
    }

    // Stored as a string, for example from a list preference; the default "20" parses to 20.
    public static long getVibrationLength() {
        return AppPreferences.getLongParsed("vibration_length", "20");
    }

    // Anything that is not all digits, such as "-5" or "1.5", yields 0 instead of the default.
    private static long getLongParsed(String key, String defaultValue) {
        String value = preferences.getString(key, defaultValue);
        if (value != null && TextUtils.isDigitsOnly(value)) {
            return Long.parseLong(value);
        }
        return 0L;
    }

    public static boolean isCorrectionSoundOn() {
        return preferences.getBoolean("correction_sound_on", appResources.getBoolean(BoolRes.default_correction_sound_on));
    }

    // The keys are spelled "revese_rtl_..." as stored and must match wherever they are written.
    public static boolean isReverseRtlPrediction() {
        return preferences.getBoolean("revese_rtl_prediction", appResources.getBoolean(BoolRes.default_reverse_rtl_prediction));
    }

    public static boolean isReverseRtlSigns() {
        // The default is not a resource but the current EditorConnection state, through
        // isRtlSignsDefault.
        return preferences.getBoolean("revese_rtl_signs", AppPreferences.isRtlSignsDefault());
    }

    public static boolean isUseServer() {
        return preferences.getBoolean("use_server", appResources.getBoolean(BoolRes.default_use_server));
    }

    public static boolean isUseEncryption() {
        return preferences.getBoolean("use_encryption", appResources.getBoolean(BoolRes.default_use_encryption));
    }

    // The resource holds a percentage, so a default of 80 becomes 0.8f; a stored float is returned
    // as is.
    public static float getVolumePreference() {
        return preferences.getFloat("volume_preference", (float)appResources.getInteger(ConfigIds.default_volume) * 1.0f / 100.0f);
    }

    public static float getCorrectionVolume() {
        return preferences.getFloat("correction_volume_preference", (float)appResources.getInteger(ConfigIds.default_correction_volume) * 1.0f / 100.0f);
    }

    // The key is spelled "auto_puncuate" as stored.
    public static boolean isAutoPunctuate() {
        return preferences.getBoolean("auto_puncuate", appResources.getBoolean(BoolRes.default_auto_punctuate));
    }

    public static boolean isWordDeleteVibration() {
        return preferences.getBoolean("word_delete_vibration", false);
    }

    public static boolean isAllwaysFullscreen() {
        return preferences.getBoolean("allways_fullscreen", appResources.getBoolean(BoolRes.default_always_fullscreen));
    }

    public static boolean isAutoWordCompletion() {
        return preferences.getBoolean("auto_word_completion", appResources.getBoolean(BoolRes.default_auto_word_completion));
    }

    public static boolean isShowTopRow() {
        return preferences.getBoolean("show_top_row", appResources.getBoolean(BoolRes.default_show_top_row));
    }

    public static long getAutocorrectionVibrationLength() {
        return AppPreferences.getLongParsed("autocorrection_vibration_length", "40");
    }

    public static boolean isShowResizeButton() {
        return preferences.getBoolean("show_resize_button", appResources.getBoolean(BoolRes.default_show_resize_button));
    }

    // Reads every setting and pushes it into the IME and, when one is given, into the key feedback
    // manager. It finishes by refreshing the keyboard if the normalizer asks for it. preferences
    // and appResources must already be initialized.
    public static void applyToIme(LatinIME latinIME, StringNormalizer stringNormalizer, KeyFeedbackManager keyFeedbackManager) {
        PointerTracker.setGestureHandlingEnabled(AppPreferences.isPreviewOverlayEnabled());
        // Reads a whitespace-separated locale list from system settings. When the setting is
        // absent it uses the built-in default; the trailing space there yields no extra empty
        // entry.
        String[] voiceLocales = SystemSettings.getString(latinIME.getContentResolver(), "latin_ime_voice_input_supported_locales", "en en_US en_GB en_AU en_CA en_IE en_IN en_NZ en_SG en_ZA ").split("\\s+");
        // The list is sized with about 10% spare plus 5, for example 10 locales give a capacity of
        // 16.
        int capacity = voiceLocales.length * 110 / 100 + 5;
        ArrayList<String> voiceLocaleList = new ArrayList<String>(capacity);
        Collections.addAll(voiceLocaleList, voiceLocales);
        latinIME.setReverseRtlPrediction(AppPreferences.isReverseRtlPrediction());
        latinIME.setAutoCap(AppPreferences.isAutoCap());
        latinIME.setVoiceInputHistory(preferences.getBoolean("has_used_voice_input", false), preferences.getBoolean("has_used_voice_input_unsupported_locale", false));
        // The suggestion master switch is passed alongside each dependent flag, so the IME
        // receives both values rather than one combined value.
        latinIME.setShowSuggestions(AppPreferences.isSuggestionsEnabled(), AppPreferences.isShowSuggestions());
        latinIME.setUseServer(AppPreferences.isSuggestionsEnabled(), AppPreferences.isUseServer());
        latinIME.setUseEncryption(AppPreferences.isUseEncryption());
        latinIME.setVoiceInputLocales(voiceLocaleList);
        latinIME.setAutoCorrect(AppPreferences.isSuggestionsEnabled(), AppPreferences.isAutoCorrect());
        latinIME.setAutoWordCompletion(AppPreferences.isSuggestionsEnabled(), AppPreferences.isAutoWordCompletion());
        latinIME.setShowTopRow(AppPreferences.isShowTopRow());
        latinIME.setAutoPunctuate(AppPreferences.isAutoPunctuate());
        latinIME.setWordDeleteVibration(AppPreferences.isWordDeleteVibration());
        latinIME.setPredictionOnHardkeys(AppPreferences.isPredictionOnHardkeys());
        latinIME.setAlwaysFullscreen(AppPreferences.isAllwaysFullscreen());
        latinIME.setShowResizeButton(AppPreferences.isShowResizeButton());
        latinIME.setPopupOn(AppPreferences.isPopupOn());
        latinIME.setAutoSpace(AppPreferences.isAutoSpace());
        latinIME.setSpaceUndoCorrection(AppPreferences.isSpaceUndoCorrection());
        latinIME.setUseNewCandidateLayout(AppPreferences.isUseNewCandidateLayout());
        latinIME.setReadWordsMode(AppPreferences.getReadWordsMode(latinIME.getResources()));
        latinIME.setLongClickDuration(AppPreferences.getCustomLongClickDuration(latinIME.getResources()));
        Resources resources = latinIME.getResources();
        latinIME.setAutoSpaceAfterComma(preferences.getBoolean("auto_space_after_comma", resources.getBoolean(BoolRes.default_auto_space_after_comma)));
        latinIME.setReverseRtlSigns(AppPreferences.isReverseRtlSigns());
        // Sound, volume and vibration settings are applied only when a feedback manager is passed;
        // a null one skips them.
        if (keyFeedbackManager != null) {
            keyFeedbackManager.setAutoCorrectSound(AppPreferences.isCorrectionSoundOn());
            keyFeedbackManager.setSoundEnabled(AppPreferences.isSoundOn());
            keyFeedbackManager.setKeyVolume(AppPreferences.getVolumePreference());
            keyFeedbackManager.setCorrectionVolume(AppPreferences.getCorrectionVolume());
            keyFeedbackManager.setVibrateDuration(AppPreferences.getVibrationLength());
            keyFeedbackManager.setVibrateDurationOther(AppPreferences.getAutocorrectionVibrationLength());
            keyFeedbackManager.setAutoCorrectSound(AppPreferences.isCorrectionSoundOn());
        }
        // The mic setting is touched only when speech recognition is available. With auto-detect
        // on, the IME receives that availability (true in this branch) instead of the user's
        // show_mic choice.
        if (SpeechRecognitionSupport.isAvailable(latinIME)) {
            boolean showMic = AppPreferences.isShowMic();
            latinIME.setShowMic(GraphicKeyboardUtils.shouldAutoDetectMic() ? SpeechRecognitionSupport.isAvailable(latinIME) : showMic);
        }
        // Runs last so the refresh sees all the values set above.
        if (stringNormalizer.needsRefresh(latinIME)) {
            latinIME.refreshKeyboard();
        }
    }

    // Both feature checks return a constant false and read no preference.
    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isSecondaryFeatureDisabled() {
        return false;
    }

    /**
     * Gesture typing flags: 1 when it is switched on, 2 when its floating preview is.
     */
    public static int getFeatureStatus() {
        // For example, with both switches on the result is 3, and with only the first it is 1.
        return (isPreviewOverlayEnabled() ? 1 : 0) | (isSuggestionOverlayEnabled() ? 2 : 0);
    }

    // Defaults to true with no resource lookup, so it works even if appResources is null.
    static boolean isAutoSpace() {
        return preferences.getBoolean("auto_space", true);
    }

    private static boolean isShowMic() {
        return preferences.getBoolean("show_mic", appResources.getBoolean(BoolRes.default_show_mic));
    }

    public static boolean isShowSuggestions() {
        return preferences.getBoolean("show_suggestions", appResources.getBoolean(BoolRes.default_show_suggestions));
    }

    // Defaults to true. applyToIme pairs it with the show-suggestion, server, auto-correct and
    // word-completion flags.
    public static boolean isSuggestionsEnabled() {
        return preferences.getBoolean("enable_suggestions_master_switch", true);
    }

    // The gesture trail and the floating word preview drawn over the keyboard.
    public static boolean isPreviewOverlayEnabled() {
        // Reads the "gesture_enabled" key. applyToIme also feeds it to
        // PointerTracker.setGestureHandlingEnabled.
        return preferences.getBoolean("gesture_enabled", appResources.getBoolean(BoolRes.gesture_enabled_default));
    }

    public static boolean isSuggestionOverlayEnabled() {
        return preferences.getBoolean("pref_gesture_floating_preview_text", appResources.getBoolean(BoolRes.gesture_preview_default));
    }

    public static boolean isPopupOn() {
        return preferences.getBoolean("popup_on", appResources.getBoolean(BoolRes.default_popup_on));
    }

    public static boolean isSoundOn() {
        return preferences.getBoolean("sound_on", appResources.getBoolean(BoolRes.default_sound_on));
    }

    // Looks up Editor.apply by reflection. When the lookup fails, null is returned and writes use
    // commit.
    private static Method findApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
        }
        catch (NoSuchMethodException ignored) {
            method = null;
        }
        return method;
    }

    // Prefers apply, which updates the in-memory values at once and writes to disk in the
    // background. Without it, or when the reflective call fails, commit writes synchronously. Some
    // methods here call commit directly instead.
    public static void commitEditor(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor, new Object[0]);
                return;
            }
            catch (InvocationTargetException invocationException) {
                // Either reflection failure falls back to a synchronous commit, so the change is
                // still written.
                editor.commit();
                return;
            }
            catch (IllegalAccessException accessException) {
                editor.commit();
                return;
            }
        }
        editor.commit();
    }

    // Stores the index as a string because getKeyboardLayout parses a string. The
    // "has_user_set_theme" flag is only ever set to true here, never cleared.
    public static void setKeyboardLayout(int layoutIndex, boolean userSetTheme) {
        AppPreferences.setStringPref("pref_keyboard_layout_20100902", String.valueOf(layoutIndex));
        if (userSetTheme) {
            AppPreferences.setBooleanPref("has_user_set_theme", true);
        }
    }

    // getKeyHeight treats stored values of 5 or less as unset and falls back to the computed
    // default.
    public static void setCustomKeyHeight(boolean landscape, int height) {
        if (landscape) {
            AppPreferences.setIntPref("custom_key_height_landscape", height);
            return;
        }
        AppPreferences.setIntPref("custom_key_height_portrait", height);
    }

    public static void markVoiceInputUsed() {
        AppPreferences.setBooleanPref("has_used_voice_input", true);
    }

    public static void markVoiceInputUnsupportedLocaleUsed() {
        AppPreferences.setBooleanPref("has_used_voice_input_unsupported_locale", true);
    }

    // Sorts the comma-separated language list, removes empty entries, logs the newly added
    // languages and stores the result. A null or empty input, or one made only of commas, leaves
    // the stored value unchanged.
    public static void setSelectedLanguages(Context context, String languages, boolean isAutoSelected) {
        if (TextUtils.isEmpty(languages)) {
            return;
        }
        ArrayList<String> languageList = new ArrayList(Arrays.asList(languages.split(",")));
        // Case-insensitive order that pushes empty entries to the end. For example, "fr,EN,,de"
        // sorts to de, EN, fr and the empty entry.
        Collections.sort(languageList, new Comparator(){

            public final int compare(Object first, Object second) {
                String firstLanguage = (String)first;
                String secondLanguage = (String)second;
                if (TextUtils.isEmpty(secondLanguage)) {
                    return -1;
                }
                if (TextUtils.isEmpty(firstLanguage)) {
                    return 1;
                }
                return firstLanguage.compareToIgnoreCase(secondLanguage);
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = languageList.iterator();
        // The labeled block is the per-language loop: each non-empty entry is appended with a
        // comma until the iterator runs out. Control then falls through to the code after the
        // block, which ends with break, so the rest runs once.
        do {
            block14 : {
                if (!iterator.hasNext()) break block14;
                String language = (String)iterator.next();
                if (TextUtils.isEmpty(language)) continue;
                stringBuilder.append(language).append(",");
                continue;
            }
            // Reached when every entry was empty; nothing is stored or logged.
            if (TextUtils.isEmpty(stringBuilder)) {
                return;
            }
            // Drops the trailing comma, so the example above becomes "de,EN,fr".
            String sortedLanguages = stringBuilder.substring(0, stringBuilder.lastIndexOf(",")).toString();
            // With no earlier selection, the whole new list is logged as added. Otherwise only the
            // entries absent from the stored list are logged, and nothing is logged when there are
            // none.
            if (!TextUtils.isEmpty(AppPreferences.getSelectedLanguages())) {
                ArrayList<String> storedList = new ArrayList(Arrays.asList(AppPreferences.getSelectedLanguages().split(",")));
                Collections.sort(storedList, new Comparator(){

                    public final int compare(Object first, Object second) {
                        String firstLanguage = (String)first;
                        String secondLanguage = (String)second;
                        if (TextUtils.isEmpty(secondLanguage)) {
                            return -1;
                        }
                        if (TextUtils.isEmpty(firstLanguage)) {
                            return 1;
                        }
                        return firstLanguage.compareToIgnoreCase(secondLanguage);
                    }
                });
                StringBuilder addedLanguages = new StringBuilder();
                for (String language : languageList) {
                    // Matching against the stored list is exact and case-sensitive. New languages
                    // are appended back to back with no separator.
                    if (TextUtils.isEmpty(language) || storedList.contains(language)) continue;
                    addedLanguages.append(language);
                }
                if (!TextUtils.isEmpty(addedLanguages)) {
                    FlurryTracker.getInstance().logLanguageAdded(context, addedLanguages.toString(), isAutoSelected);
                }
            } else {
                FlurryTracker.getInstance().logLanguageAdded(context, sortedLanguages, isAutoSelected);
            }
            // Written in both branches, replacing the previous selection rather than merging with
            // it.
            AppPreferences.setStringPref("selected_languages", sortedLanguages.toString());
            break;
        } while (true);
        return;
    }

    public static void setInputLanguage(String language) {
        AppPreferences.setStringPref("input_language", language);
    }

    public static String getEmojiLastLayout(String defaultLayout) {
        return preferences.getString("emoji_last_layout", defaultLayout);
    }

    public static void setEmojiLastLayout(String layout) {
        AppPreferences.setStringPref("emoji_last_layout", layout);
    }

    // Raises the stored count before checking it, then returns whether another display is still
    // allowed. With a limit of 3, the third call stores 3 and returns false; a limit of -1 never
    // stops.
    public static boolean incrementAndCheckLimit(PromoMessage promoMessage) {
        int n = AppPreferences.getCountFor(promoMessage) + 1;
        AppPreferences.setIntPref(promoMessage.getMessageKey(), n);
        if (promoMessage.getDisplayLimit() == -1 || (n < promoMessage.getDisplayLimit())) {
            return true;
        }
        return false;
    }

    // Reads the count without changing it. Compared with incrementAndCheckLimit, this gives the
    // answer for the next display before it is counted.
    public static boolean isUnderLimit(PromoMessage promoMessage) {
        if (promoMessage.getDisplayLimit() == -1 || (AppPreferences.getCountFor(promoMessage) < promoMessage.getDisplayLimit())) {
            return true;
        }
        return false;
    }

    private static int getCountFor(PromoMessage promoMessage) {
        return preferences.getInt(promoMessage.getMessageKey(), 0);
    }

    // Divides a share of the screen by 4.5 to get one key height. Portrait uses the long side and
    // landscape the short side. Example on 1080x1920: portrait 0.4*1920/4.5 = 170 (149 with the
    // 0.35 tablet share), and landscape 0.4*1080/4.5 = 96.
    public static int getDefaultKeyHeight(Context context, Orientation orientation) {
        DisplayMetrics displayMetrics = GraphicKeyboardUtils.getDisplayMetrics2(context);
        int longSide = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        int landscapeHeight = (int)(0.4 * (double)Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) / 4.5);
        int portraitHeight = GraphicKeyboardUtils.isTabletPackage(context) ? (int)(0.35 * (double)longSide / 4.5) : (int)(0.4 * (double)longSide / 4.5);
        if (orientation == Orientation.PORTRAIT) {
            return portraitHeight;
        }
        return landscapeHeight;
    }

    public static int getKeyHeight(Context context, Orientation orientation) {
        // Missing keys read as -1, so they fail the check below together with any stored value of
        // 5 or less.
        int height = orientation == Orientation.PORTRAIT ? preferences.getInt("custom_key_height_portrait", -1) : preferences.getInt("custom_key_height_landscape", -1);
        if (height <= 5) {
            height = AppPreferences.getDefaultKeyHeight(context, orientation);
        }
        return height;
    }

    // Adds one locale, lowercased, to the comma-separated "unsupported_local_shown" list, skipping
    // it if it is already present, and rewrites the whole list.
    public static void addUnsupportedLocale(String locale) {
        String[] newLocales = new String[]{locale.toLowerCase()};
        String[] storedLocales = AppPreferences.getStringArray("unsupported_local_shown");
        LinkedList<String> locales = new LinkedList<String>();
        if (storedLocales != null && storedLocales.length > 0) {
            for (int i = 0; i < storedLocales.length; ++i) {
                String storedLocale = storedLocales[i];
                locales.add(storedLocale.toLowerCase());
            }
        }
        if (newLocales.length > 0) {
            for (String newLocale : newLocales) {
                // "iw" and "he" count as the same language: if either is stored, neither is added.
                // For example, a stored "fr,iw" stays unchanged when "HE" is added.
                boolean isHebrew = newLocale.toLowerCase().equalsIgnoreCase("iw") || newLocale.toLowerCase().equalsIgnoreCase("he");
                boolean hebrewStored = locales.contains("iw") || locales.contains("he");
                boolean duplicateHebrew = isHebrew && hebrewStored;
                if (locales.contains(newLocale) || duplicateHebrew) continue;
                locales.add(newLocale);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String localeEntry : locales) {
            stringBuilder.append(localeEntry).append(",");
        }
        // Removes the separator after the last entry; an empty list is stored as an empty string.
        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        AppPreferences.setStringPref("unsupported_local_shown", stringBuilder.toString());
    }

    // Compares the stored text with the localized option texts in order. Any unmatched value gives
    // NEVER_READ.
    public static ReadAloudMode getReadWordsMode(Resources resources) {
        String value = preferences.getString("read_words", resources.getString(readWordsAutoRes));
        if (value.equals(resources.getString(readWordsAutoRes))) {
            return ReadAloudMode.AUTOMATIC;
        }
        if (value.equals(resources.getString(readWordsAlwaysReadRes))) {
            return ReadAloudMode.ALWAYS_READ;
        }
        if (value.equals(resources.getString(readWordsCorrectionOnlyRes))) {
            return ReadAloudMode.CORRECTION_ONLY;
        }
        return ReadAloudMode.NEVER_READ;
    }

    // These two getters return the caller's default while preferences is still null, so they can
    // run before initialize.
    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    // Silently skips the write before initialization. "apply_color_mask" is a preserved key.
    public static void setApplyColorMask(String value) {
        if (preferences != null) {
            AppPreferences.setStringPref("apply_color_mask", value);
        }
    }

    public static boolean isShowNumpadInPhoneMode() {
        return preferences.getBoolean("show_numpad_in_phone_mode", false);
    }

    public static boolean isShowNumpadInSymbols() {
        return preferences.getBoolean("show_numpad_in_symbols", false);
    }

    // The stored value is the timestamp shifted back by a fixed offset.
    public static long getPixelingTimestamp() {
        long default_value = preferences.getLong("pixeling_factor", 0L);
        // The first call stores the current time minus the offset and returns the unshifted time.
        // Later calls add the offset back, so each call returns the same first-call time.
        // "pixeling_factor" survives resetPreferences.
        if (default_value == 0L) {
            default_value = System.currentTimeMillis();
            AppPreferences.setLongPref("pixeling_factor", default_value - 1317804734L);
            return default_value;
        }
        return default_value + 1317804734L;
    }

    // Returns false without doing anything when uninitialized. Otherwise it removes every key
    // outside preservedKeys in one synchronous commit, reruns the color-flag migration and asks a
    // running IME to reload its settings.
    public static boolean resetPreferences() {
        if (preferences != null) {
            LatinIME latinIME = InputController.getIme();
            SharedPreferences.Editor editor = preferences.edit();
            // Removals are collected in the editor while iterating the map from getAll, so the map
            // being iterated is not edited during the loop.
            for (Map.Entry entry : preferences.getAll().entrySet()) {
                String string = (String)entry.getKey();
                if (preservedKeys.contains(string)) continue;
                editor.remove(string);
            }
            // Committed synchronously so that the migration and reloadSettings below read the
            // cleared file.
            editor.commit();
            // Because the reset removed the color flags, this run finds no
            // "key_text_color_enabled" and sets every color override to disabled again.
            AppPreferences.migrateCustomAllLayouts();
            if (latinIME != null) {
                latinIME.reloadSettings();
            }
            return true;
        }
        return false;
    }

    static {
        // Runs after the field initializers above it. Two entries come from ConfigKey, so that
        // enum must be loadable when this class initializes.
        String[] arrstring = new String[]{"apply_color_mask", "pixeling_factor", "only_when_transparent", "always", "last_tutorial_launch", "first_launched", "is_dictionary_installed", "pixeling_factor", "next_expiration_reminder", "ServerManagedPolicy", ConfigKey.CURRENT_AITYPE_VERSION.getKey(), ConfigKey.UNIQUE_ID.getKey(), "2_0"};
        preservedKeys = new HashSet<String>(Arrays.asList(arrstring));

    }

    // Returns "Unknown" before initialization and "new installation" when no tutorial time is
    // stored.
    public static String getLastTutorialLaunchText() {
        if (preferences != null) {
            return AppPreferences.formatElapsed(preferences.getLong("last_tutorial_launch", 0L));
        }
        return "Unknown";
    }

    // Formats the time since prevTime as whole days, weeks or months, with 0 treated as a new
    // installation.
    private static String formatElapsed(long prevTime) {
        String currentTimestamp;
        if (prevTime == 0L) {
            currentTimestamp = "new installation";
        } else {
            // Whole days, truncated: 36 hours gives 1.
            long elapsed = (long)((double)(System.currentTimeMillis() - prevTime) * 1.0 / 86400000.0);
            // Under 7 days prints days, under 30 prints rounded weeks, and otherwise rounded
            // months. For example, 20 days gives round(2.86) = "3 weeks" and 45 days gives
            // round(1.5) = "2 months".
            currentTimestamp = elapsed < 7L ?

                    new StringBuilder(String.valueOf(elapsed)).append(" days").toString() : elapsed < 30L ?

                    new StringBuilder(String.valueOf(Math.round((double)elapsed * 1.0 / 7.0))).append(" weeks").toString()

                    :

                    new StringBuilder(String.valueOf(Math.round((double)elapsed * 1.0 / 30.0))).append(" months").toString();
        }
        return currentTimestamp;
    }

    @TargetApi(value=14)
    public static void onPackageChanged(String action, String packageName) {
        if (preferences == null) {
            return;
        }
        // The fully-removed action is honored only on API 14 and above; on older levels it falls
        // into the install branch below.
        boolean removeAction =

                		     ("android.intent.action.PACKAGE_REMOVED".equals(action)
                		     || (ApiLevel.isApi14OrAbove() && "android.intent.action.PACKAGE_FULLY_REMOVED".equals(action)));

        if (removeAction) {
            long install = preferences.getLong("I_" + packageName, 0L);
            if (install > 0L) {
                preferences.edit().remove("I_" + packageName).commit();
            }
            return;
        }

        // Any action that is not a removal, including a replace or an unknown action, overwrites
        // the stored time with now.
        AppPreferences.setLongPref("I_" + packageName, System.currentTimeMillis());

    }

    // Returns "Unknown" when uninitialized or when no install time is stored for the package.
    public static String getInstallElapsedText(String packageName) {
        if (preferences != null) {
            long installTime = preferences.getLong("I_" + packageName, 0L);
            if (installTime > 0L) {
                return AppPreferences.formatElapsed(installTime);
            }
        }
        return "Unknown";
    }

    public static boolean isServerManagedPolicy() {
        return preferences.getBoolean("ServerManagedPolicy", false);
    }

    // Always detaches the previous handler first, so repeated calls leave at most one. A null IME
    // leaves no handler set.
    public static void registerListener(LatinIME latinIME) {
        AppPreferences.unregisterListener();
        if (latinIME != null) {
            changeHandler = new PreferenceChangeHandler(latinIME, preferences);
        }
    }

    // Passes the handler to unregisterOnSharedPreferenceChangeListener, then clears the field.
    private static void unregisterListener() {
        if (preferences != null && changeHandler != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(changeHandler);
            changeHandler = null;
        }
    }

    // A non-empty path also turns the drawable's _enabled flag on. A null or empty path is written
    // without changing the flag. The path itself is committed synchronously.
    public static void setKeyboardBackgroundDrawable(String path) {
        if (!TextUtils.isEmpty(path)) {
            AppPreferences.setEnabled("keyboard_background_drawable", true);
        }
        preferences.edit().putString("keyboard_background_drawable", path).commit();
    }

    // The key is the orientation's enum name plus "_split_mode", for example
    // "PORTRAIT_split_mode". The mode is stored as its ordinal, with a null mode stored as
    // DOCKED_FULL_KEYBOARD.
    public static void setSplitMode(KeyboardMode keyboardMode, Orientation orientation) {
        if (orientation != null) {
            AppPreferences.setIntPref(new StringBuilder(String.valueOf(orientation.name())).append("_split_mode").toString(), keyboardMode == null ? KeyboardMode.DOCKED_FULL_KEYBOARD.ordinal() : keyboardMode.ordinal());
        }
    }

    // The stored ordinal indexes KeyboardMode.values() directly, so it must be within the enum's
    // range. A missing key reads as index 0, and a null orientation returns DOCKED_FULL_KEYBOARD.
    public static KeyboardMode getSplitMode(Orientation orientation) {
        if (orientation != null) {
            String key = new StringBuilder(String.valueOf(orientation.name())).append("_split_mode").toString();
            return KeyboardMode.values()[preferences.getInt(key, 0)];
        }
        return KeyboardMode.DOCKED_FULL_KEYBOARD;
    }

    public static int getFloatingModeFadeoutDelay() {
        return preferences.getInt("floating_mode_fadeout_delay", 20);
    }

    public static void disableBsNotification() {
        AppPreferences.setBooleanPref("bs_notification", false);
    }

    public static void disableEmOutNotification() {
        AppPreferences.setBooleanPref("em_out_notification", false);
    }

    // True until disableEmOutNotification stores false.
    public static boolean isEmOutNotification() {
        return preferences.getBoolean("em_out_notification", true);
    }

    public static boolean isSwitchedEmojiOn() {
        return preferences.getBoolean("switched_emoji_on", false);
    }

    // Turns on the smiley button shown in getShowButtonsMap and records that the switch happened.
    public static void enableEmoji() {
        AppPreferences.setBooleanPref("show_smiley", true);
        AppPreferences.setBooleanPref("switched_emoji_on", true);
    }

    public static boolean isPrefGingFr() {
        return preferences.getBoolean("pref_ging_fr", true);
    }

    public static void clearPrefGingFr() {
        AppPreferences.setBooleanPref("pref_ging_fr", false);
    }

    // Falls back to the current time both before initialization and when no tutorial launch was
    // recorded.
    public static long getLastTutorialLaunchTime() {
        if (preferences == null) {
            return System.currentTimeMillis();
        }
        return preferences.getLong("last_tutorial_launch", System.currentTimeMillis());
    }

    public static boolean isInitialized() {
        return preferences != null;
    }

    public static boolean isSpaceUndoCorrection() {
        return preferences.getBoolean("space_undo_correction", false);
    }

    public static boolean isUseNewCandidateLayout() {
        return preferences.getBoolean("use_new_candidate_layout", true);
    }

    public static boolean isShowTranslatedSettings() {
        return preferences.getBoolean("show_translated_settings", true);
    }

    // Maps a code to the matching animation setting; any other code, including 0, returns null.
    public static ToggleOption getModeByCode(int code) {
        ToggleOption toggleOption = null;
        switch (code) {
            case 2048:
                toggleOption = AppPreferences.getFadingKeysMode();
                break;
            case 32:
                toggleOption = AppPreferences.getPopupProgressAnimationMode();
                break;
            case 16:
                toggleOption = AppPreferences.getCorrectionBlinkMode();
                break;
            case 64:
                toggleOption = AppPreferences.getSpacebarCorrectionAnimationMode();
                break;
            case 128:
                toggleOption = AppPreferences.getShiftDragAnimationMode();
                break;
        }
        return toggleOption;
    }

    // Indexes SearchButtonMode.values() directly, so a stored index past the end throws.
    public static SearchButtonMode getCandidateBtn1Mode() {
        return SearchButtonMode.values()[AppPreferences.getEnumIndex("candidate_btn_1_mode")];
    }

    public static void setClearApiData(boolean clear) {
        preferences.edit().putBoolean("clear_api_data", clear).commit();
    }

    public static boolean isClearApiData() {
        return preferences.getBoolean("clear_api_data", false);
    }

    // True when the installed versionCode is above the one saved under "v_u_h", in which case it
    // also stamps "new_version_date". It does not save the new code, so it keeps returning true
    // and restamping until saveVersionCode runs. A failed package lookup gives false.
    public static boolean checkVersionChanged(Context context) {
        boolean updated = false;
        try {
            int app_version_code = preferences.getInt("v_u_h", 0);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (app_version_code < pinfo.versionCode) {
                AppPreferences.setLongPref("new_version_date", System.currentTimeMillis());
            }
            updated = app_version_code < pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return updated;
    }

    public static int getSavedVersionCode() {
        return preferences.getInt("v_u_h", 0);
    }

    // Saves the installed versionCode with a synchronous commit; a failed package lookup leaves
    // the saved value unchanged.
    public static void saveVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            preferences.edit().putInt("v_u_h", pinfo.versionCode).commit();
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Each color getter below follows the same rule: 0 when the color's _enabled flag is false,
    // otherwise the stored color or, if none is stored, the color resource from the given context.
    public static int getSwitcherKeyTextColor(Context context) {
        return AppPreferences.isEnabled("switcher_key_text_color") ?

                preferences.getInt("switcher_key_text_color", context.getResources().getColor(ColorRes.switcher_key_text_color))

                : 0;
    }

    public static int getModifierKeyTextColor(Context context) {
        return AppPreferences.isEnabled("modifier_key_text_color") ?

                preferences.getInt("modifier_key_text_color", context.getResources().getColor(ColorRes.modifier_key_text_color))

                :

                0;
    }

    public static int getModifierHintTextColor(Context context) {
        return AppPreferences.isEnabled("modifier_hint_text_color") ?

                 preferences.getInt("modifier_hint_text_color", context.getResources().getColor(ColorRes.modifier_hint_text_color))

                :

                0;
    }

    public static Integer getSwitcherKeyHintTextColor(Context context) {
        return AppPreferences.isEnabled("switcher_key_hint_text_color") ?

                preferences.getInt("switcher_key_hint_text_color", context.getResources().getColor(ColorRes.switcher_key_hint_text_color))

                :

                0;
    }

    public static Integer getKeyHintTextColor(Context context) {
        return AppPreferences.isEnabled("key_hint_text_color") ?

                 preferences.getInt("key_hint_text_color", context.getResources().getColor(ColorRes.key_hint_text_color))

                :

                0;
    }

    public static Integer getKeyTextColor(Context context) {
        return AppPreferences.isEnabled("key_text_color") ?

                 preferences.getInt("key_text_color", context.getResources().getColor(ColorRes.key_text_color))

                :

                0;
    }

    public static Integer getSwitcherBackgroundColor(Context context) {
        return AppPreferences.isEnabled("switcher_background_color") ?

                preferences.getInt("switcher_background_color", context.getResources().getColor(ColorRes.switcher_background_color))

                :

                0;
    }

    public static Integer getSpacebarCorrectionWordColor(Context context) {
        return AppPreferences.isEnabled("spacebar_correction_word_color") ?

                preferences.getInt("spacebar_correction_word_color", context.getResources().getColor(ColorRes.spacebar_correction_word_color))

                : 0;
    }

    public static Integer getSpacebarCorrectionColor(Context context) {
        return AppPreferences.isEnabled("spacebar_correction_color") ?

                preferences.getInt("spacebar_correction_color", context.getResources().getColor(ColorRes.spacebar_correction_color))

                :

                0;
    }

    public static Integer getShiftOnBackgroundColor(Context context) {
        return AppPreferences.isEnabled("shift_on_background_color") ?

                preferences.getInt("shift_on_background_color", context.getResources().getColor(ColorRes.shift_on_background_color))

                :

                0;
    }

    public static Integer getSpacebarBackgroundColor(Context context) {
        return AppPreferences.isEnabled("spacebar_background_color") ?

                preferences.getInt("spacebar_background_color", context.getResources().getColor(ColorRes.spacebar_background_color))

                :

                0;
    }

    public static Integer getModifierKeyBackgroundColor(Context context) {
        return AppPreferences.isEnabled("modifier_key_background_color") ?

                preferences.getInt("modifier_key_background_color", context.getResources().getColor(ColorRes.modifier_key_background_color))

                :

                0;
    }

    public static Integer getKeyBackgroundColor(Context context) {
        return AppPreferences.isEnabled("key_background_color") ?

                 preferences.getInt("key_background_color", context.getResources().getColor(ColorRes.key_background_color))

                :

                0;
    }

    // Needs no context: the default is the opaque color Color.rgb(1, 1, 1), which differs from the
    // 0 returned when the override is disabled.
    public static Integer getKeyboardBackgroundColor() {
        return AppPreferences.isEnabled("keyboard_background_color") ?

                 preferences.getInt("keyboard_background_color", Color.rgb(1, 1, 1))

                :

                0;
    }

    // "2_0" is a preserved key, so once cleared it stays false through resetPreferences.
    public static boolean isVersionTwoFlag() {
        return preferences.getBoolean("2_0", true);
    }

    public static void clearVersionTwoFlag() {
        AppPreferences.setBooleanPref("2_0", false);
    }

    // Adds the fixed offset back to the stored value, subtracts the current time and converts the
    // difference to whole days, truncating toward zero. Returns Long.MAX_VALUE when nothing is
    // stored.
    public static long getDaysSinceStart() {
        long installDate = preferences.getLong("pixeling_factor", Long.MAX_VALUE);
        if (installDate != Long.MAX_VALUE) {
            return (installDate + 1317804734L - System.currentTimeMillis()) / 24L / 60L / 60L / 1000L;
        }
        return installDate;
    }

    public static boolean isImportPassed() {
        return preferences.getBoolean("import_passed", false);
    }

    public static boolean isEulaAccepted() {
        return preferences.getBoolean("eula", false);
    }

    // Used as the default for isReverseRtlSigns, so that default follows EditorConnection's
    // current state rather than a resource.
    public static boolean isRtlSignsDefault() {
        return !EditorConnection.rtlSignsReversed;
    }

    public static void markIronSourceClicked() {
        AppPreferences.setLongPref("iron_source_clicked", System.currentTimeMillis());
    }

    public static long getIronSourceClicked() {
        return AppPreferences.getLongPref("iron_source_clicked");
    }

    // A duration of 0 stores the current time. Any other duration moves the stored stamp earlier
    // by that amount, for example from 10000 to 6000 with 4000; a missing stamp counts as 0.
    public static void setIronSourceShowed(long duration) {
        if (duration == 0) {
            AppPreferences.setLongPref("iron_source_SHOWED", System.currentTimeMillis());
        } else {
            AppPreferences.setLongPref("iron_source_SHOWED", AppPreferences.getLongPref("iron_source_SHOWED") - duration);
        }
    }

    public static long getIronSourceShowed() {
        return AppPreferences.getLongPref("iron_source_SHOWED");
    }

    public static void markUpgradeButtonClicked() {
        AppPreferences.setLongPref("upgrade_button_clicked", System.currentTimeMillis());
    }

    // Stores the current time.
    public static void markUpgradeButtonShowed() {
        long duration = 0;
        if (duration == 0) {
            AppPreferences.setLongPref("upgrade_button_showed", System.currentTimeMillis());
        } else {
            AppPreferences.setLongPref("upgrade_button_showed", (preferences == null ? System.currentTimeMillis() : preferences.getLong("upgrade_button_showed", 0)) - duration);
        }
    }

    // Due when no cleanup has been recorded or more than 864000000 ms (ten days) have passed since
    // the last one. Never due before initialization.
    public static boolean isMyTypeCleanupDue() {
        if (preferences != null) {
            long lastCleaned = preferences.getLong("last_cleaned_my_type", 0);
            if (lastCleaned == 0) {
                return true;
            } else if (System.currentTimeMillis() - lastCleaned > 864000000) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    public static void markMyTypeCleaned() {
        if (preferences != null) {
            setLongPref("last_cleaned_my_type", System.currentTimeMillis());
        }
    }

    // One key per language, for example "last_sms_readen" for both en_US (the app's locale) and en
    // (the keyboard's). clearLastSmsRead removes all of them by prefix.
    public static void setLastSmsRead(long lastReadIdentifier, Locale locale) {
        AppPreferences.setLongPref("last_sms_read" + locale.getLanguage(), lastReadIdentifier);
    }

    // Returns 0 when nothing is stored for the locale's language.
    public static long getLastSmsRead(Locale locale) {
        return preferences.getLong("last_sms_read" + locale.getLanguage(), 0L);
    }

    // One key per language, using the same naming as setLastSmsRead.
    public static void setLastSyncUserLanguage(long lastReadIdentifier, Locale locale) {
        AppPreferences.setLongPref("last_sync_user_language" + locale.getLanguage(), lastReadIdentifier);
    }

    public static long getLastSyncUserLanguage(Locale locale) {
        return preferences.getLong("last_sync_user_language" + locale.getLanguage(), 0L);
    }

    // Builds the flag key by appending "_enabled", for example "key_text_color_enabled". An empty
    // key, an uninitialized file or a missing flag all count as enabled.
    public static boolean isEnabled(String key) {
        return (TextUtils.isEmpty(key) || preferences == null) ? true : preferences.getBoolean(String.valueOf(key) + "_enabled", true);
    }

    // Writes the flag, then reports the base key without the "_enabled" suffix to the change
    // handler. An empty key does nothing.
    public static void setEnabled(String key, boolean enabled) {
        if (!TextUtils.isEmpty(key)) {
            AppPreferences.setBooleanPref(String.valueOf(key) + "_enabled", enabled);
            if (changeHandler != null) {
                changeHandler.notifyPreferenceChanged(key);
            }
        }
    }

    public static boolean isKeyboardBackgroundDrawableEnabled() {
        return preferences.getBoolean("keyboard_background_drawable_enabled", true);
    }

    // Collects the matching keys first and removes them afterwards, one commitEditor call per key,
    // so the key set is not read while it changes. This also matches any other key that begins
    // with the same prefix.
    public static void clearLastSmsRead() {
        List<String> keysToRemove = new ArrayList();
        for (String key : preferences.getAll().keySet()) {
            if (!key.startsWith("last_sms_read")) continue;
            keysToRemove.add(key);
        }
        for (String key : keysToRemove) {
            AppPreferences.commitEditor(preferences.edit().remove(key));
        }
    }

    // Same collect-then-remove pass as clearLastSmsRead, applied to the sync keys.
    public static void clearLastSyncUserLanguage() {
        List<String> keysToRemove = new ArrayList();
        for (String key : preferences.getAll().keySet()) {
            if (!key.startsWith("last_sync_user_language")) continue;
            keysToRemove.add(key);
        }
        for (String key : keysToRemove) {
            AppPreferences.commitEditor(preferences.edit().remove(key));
        }
    }

    // Returns 0 until markDuplicateVersion has stored a time.
    public static long getDuplicateVersionTime() {
        return preferences.getLong("duplicate_version_d_s_t", 0L);
    }

    public static void markDuplicateVersion() {
        AppPreferences.setLongPref("duplicate_version_d_s_t", System.currentTimeMillis());
    }

}
