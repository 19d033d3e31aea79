/*
 * Describes and stores the rows of a keyboard settings screen. Each page is a static array of
 * PreferenceItem objects in display order. getPreferencesFor copies the chosen page into a new
 * array, leaving out keys dropped for every device or for this device's hardware, and clears
 * cached summary text. Each item reads and writes its value through static AppPreferences calls
 * keyed by its key. A default comes from a resource id when one is set, or from a field when it is
 * not. getSummary builds the row text for the item's type and caches it until it is forced,
 * emptied or the locale changes. A bound SettingsScreenAdapter is attached through setViewHolder
 * and detached through releaseViewHolder, and an optional Filter can veto any save.
 */
package com.solrefen.android.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.solrefen.android.ArrayIds;
import com.solrefen.android.BoolRes;
import com.solrefen.android.ConfigIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SpeechRecognitionSupport;
import com.solrefen.android.StringIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.Orientation;
import com.solrefen.android.settings.ui.adapter.SettingsScreenAdapter;
import com.solrefen.android.ui2.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Instances are mutable and the page arrays are static, so cached summaries, the bound view holder
 * and the change listener are shared by every caller that receives the same item.
 */
public class PreferenceItem {
    /**
     * Log tag used when getSummary cannot build a list summary.
     */
    private static final String TAG = PreferenceItem.class.getCanonicalName();

    /**
     * Which constructor an entry uses decides where its ints go. With (key, type, title, summary,
     * summary, true), the last two ints become on/off summary ids and the boolean becomes
     * defaultBool. With (key, null, type, title, summary, BoolRes...), the int becomes resId, a
     * boolean resource read by getDefaultBool. A second string argument is the parent key.
     * CATEGORY_DELIMITER entries have a null key, so filtering never removes them.
     */
    static private final PreferenceItem[] predictionPrefs = new PreferenceItem[]{

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.autotext_title),
            new PreferenceItem("autotext_editor", PreferenceType.PREFERENCE_SCREEN, StringIds.autotext_title, StringIds.autotext_summary),
            new PreferenceItem("auto_puncuate", PreferenceType.CHECKBOX, StringIds.auto_punctuate_title, StringIds.auto_punctuate_summary, StringIds.auto_punctuate_summary, true),
            new PreferenceItem("gesture_enabled", null, PreferenceType.CHECKBOX, StringIds.gesture_enabled_title, StringIds.gesture_enabled_summary, BoolRes.gesture_enabled_default),
            new PreferenceItem("pref_gesture_floating_preview_text", "gesture_enabled", PreferenceType.CHECKBOX, StringIds.gesture_preview_title, StringIds.gesture_preview_summary, BoolRes.gesture_preview_default),

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.prediction_category),
            new PreferenceItem("enable_suggestions_master_switch", PreferenceType.CHECKBOX, StringIds.show_suggestions_title, StringIds.show_suggestions_summary, StringIds.show_suggestions_summary, true),
            new PreferenceItem("advancedPredictionPrefs", "enable_suggestions_master_switch", PreferenceType.PREFERENCE_SCREEN, StringIds.advanced_prediction_title, 0, 0),


            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.auto_format_category),
            new PreferenceItem("auto_cap", PreferenceType.CHECKBOX, StringIds.auto_cap_title, StringIds.auto_cap_summary, StringIds.auto_cap_summary, true),
            new PreferenceItem("auto_space", PreferenceType.CHECKBOX, StringIds.auto_space_title, StringIds.auto_space_summary, StringIds.auto_space_summary, true),
            new PreferenceItem("auto_space_after_comma", "auto_space", PreferenceType.CHECKBOX, StringIds.auto_space_after_comma_title, StringIds.auto_space_after_comma_summary, StringIds.auto_space_after_comma_summary, true),

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.data_category),

            new PreferenceItem("backup", PreferenceType.TEXT_ONLY, StringIds.backup_title, StringIds.backup_summary) {
            },
            new PreferenceItem("restore", PreferenceType.TEXT_ONLY, StringIds.restore_title, StringIds.restore_summary) {
            },
            new PreferenceItem("clearMyType", PreferenceType.TEXT_ONLY, StringIds.clear_my_type_title
                    , StringIds.clear_my_type_summary) {
            },
            new PreferenceItem(null, PreferenceType.TEXT_ONLY, StringIds.extra_action_title, StringIds.extra_action_summary, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }),
            new PreferenceItem("show_translated_settings", PreferenceType.PREFERENCE_SWITCH, StringIds.translated_settings_title, StringIds.translated_settings_summary_on, StringIds.translated_settings_summary_off, false) {
            }

    };
    /**
     * Slider entries given an Orientation are measured in dp and take their default from
     * baseValue. custom_long_click_duration and top_row_height go through the nine-argument slider
     * constructor, which fixes the range at 50 to 100 and takes their default from a config
     * integer resource. VOLUME entries default to 0.5.
     */
    static private final PreferenceItem[] appearancePrefs = new PreferenceItem[]{
            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.keyboard_category),
            new PreferenceItem("pref_keyboard_layout_20100902", PreferenceType.PREFERENCE_SCREEN, StringIds.keyboard_layout_title, 0, null),
            new PreferenceItem("bottom_row_selection", PreferenceType.PREFERENCE_SCREEN, StringIds.bottom_row_title, StringIds.bottom_row_summary, null),
            new PreferenceItem("custom_key_height_portrait", PreferenceType.SLIDER, StringIds.key_height_portrait_title, StringIds.key_height_portrait_summary, Orientation.PORTRAIT, 0) {
            },
            new PreferenceItem("custom_key_height_landscape", PreferenceType.SLIDER, StringIds.key_height_landscape_title, StringIds.key_height_landscape_summary, Orientation.LANDSCAPE, 0) {
            },
            new PreferenceItem("popup_on", PreferenceType.CHECKBOX, StringIds.popup_title, StringIds.popup_summary, StringIds.popup_summary, BoolRes.popup_on_default),
            new PreferenceItem("custom_long_click_duration", null, PreferenceType.SLIDER, StringIds.long_click_duration_title, StringIds.long_click_duration_summary, StringIds.long_click_duration_step, StringIds.long_click_duration_precision, StringIds.long_click_duration_unit, ConfigIds.long_click_duration_default) {
            },

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.top_row_category),
            new PreferenceItem("show_top_row", PreferenceType.CHECKBOX, StringIds.show_top_row_title, 0, 0, true),
            new PreferenceItem("top_row_height", "show_top_row", PreferenceType.SLIDER, StringIds.top_row_height_title, StringIds.top_row_height_summary, StringIds.top_row_height_step, StringIds.top_row_height_precision, StringIds.top_row_height_unit, ConfigIds.top_row_height_default),

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.sound_category),
            new PreferenceItem("sound_on", PreferenceType.CHECKBOX, StringIds.sound_title, StringIds.sound_summary, StringIds.sound_summary, false),
            new PreferenceItem("volume_preference", "sound_on", PreferenceType.VOLUME, StringIds.volume_title, StringIds.volume_summary),
            new PreferenceItem("correction_sound_on", PreferenceType.CHECKBOX, StringIds.correction_sound_title, StringIds.correction_sound_summary, StringIds.correction_sound_summary, true),
            new PreferenceItem("correction_volume_preference", "correction_sound_on", PreferenceType.VOLUME, StringIds.correction_volume_title, StringIds.correction_volume_summary),
            new PreferenceItem("read_words", PreferenceType.LIST, StringIds.read_words_title, StringIds.list_value_summary, ArrayIds.read_words_entries, ArrayIds.read_words_values, StringIds.read_words_default),

            new PreferenceItem("vibration_length", PreferenceType.LIST, StringIds.vibration_length_title, StringIds.list_value_summary, ArrayIds.vibration_length_entries, ArrayIds.vibration_length_values, StringIds.vibration_length_default) {
                @Override
                public boolean isAvailable(Context context) {
                    // Repeats the vibrator test that getPreferencesFor applies when it drops this
                    // key, so the item answers the same way when asked on its own.
                    return ViewHelper.hasVibrator(context);
                }
            },
            new PreferenceItem("autocorrection_vibration_length", PreferenceType.LIST, StringIds.correction_vibration_title, StringIds.list_value_summary, ArrayIds.vibration_length_entries, ArrayIds.vibration_length_values, StringIds.correction_vibration_default) {
                @Override
                public boolean isAvailable(Context context) {
                    return ViewHelper.hasVibrator(context);
                }

            },
            new PreferenceItem("word_delete_vibration", null, PreferenceType.CHECKBOX, StringIds.word_delete_vibration_title, StringIds.word_delete_vibration_summary, StringIds.word_delete_vibration_summary, false),
            new PreferenceItem("use_new_candidate_layout", PreferenceType.CHECKBOX, StringIds.candidate_layout_title, StringIds.candidate_layout_summary, StringIds.candidate_layout_summary, true),
            new PreferenceItem("show_resize_button", PreferenceType.CHECKBOX, StringIds.resize_button_title, StringIds.resize_button_summary, StringIds.resize_button_summary, true),
            new PreferenceItem("candidate_btn_1_mode", PreferenceType.LIST, StringIds.candidate_button_title, ArrayIds.candidate_button_entries, ArrayIds.candidate_button_values, StringIds.candidate_button_default) {
            },

            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.advanced_category),

            new PreferenceItem("revese_rtl_signs", null, PreferenceType.CHECKBOX, StringIds.rtl_signs_title, StringIds.rtl_signs_summary, StringIds.rtl_signs_summary, AppPreferences.isRtlSignsDefault()),
            new PreferenceItem("show_numpad_in_symbols", PreferenceType.CHECKBOX, StringIds.numpad_in_symbols_title, StringIds.numpad_in_symbols_summary, StringIds.numpad_in_symbols_summary, false),
            new PreferenceItem("key_hint_visibility", PreferenceType.LIST, StringIds.key_hint_title, 0, ArrayIds.key_hint_entries, ArrayIds.key_hint_values, StringIds.key_hint_default),
            new PreferenceItem("allways_fullscreen", PreferenceType.CHECKBOX, StringIds.fullscreen_title, StringIds.fullscreen_summary, StringIds.fullscreen_summary, false),

    };

    /**
     * Empty, so the FUN_FACTORY page always yields an empty array.
     */
    static private final PreferenceItem[] funFactoryPrefs = new PreferenceItem[]{};


    /**
     * These checkboxes have no summary ids, so getFallbackSummary returns null for them. Their
     * defaults come from defaultBool because resId stays 0.
     */
    static private PreferenceItem[] bottomRowPrefs = new PreferenceItem[]{
            new PreferenceItem("show_mic", PreferenceType.CHECKBOX, StringIds.show_mic_title, 0, 0, false),
            new PreferenceItem("show_shortcuts", PreferenceType.CHECKBOX, StringIds.show_shortcuts_title, 0, 0, true),
            new PreferenceItem("show_lang", PreferenceType.CHECKBOX, StringIds.show_lang_title, 0, 0, false),
            new PreferenceItem("show_settings", PreferenceType.CHECKBOX, StringIds.show_settings_title, 0, 0, false),
            new PreferenceItem("show_smiley", PreferenceType.CHECKBOX, StringIds.show_smiley_title, 0, 0, false),
            new PreferenceItem("show_punctioation", PreferenceType.CHECKBOX, StringIds.show_punctuation_title, 0, 0, true),
            new PreferenceItem("show_editing_utils", PreferenceType.CHECKBOX, StringIds.show_editing_utils_title, 0, 0, true),
            new PreferenceItem("show_qm", PreferenceType.CHECKBOX, StringIds.show_qm_title, 0, 0, false)

    };

    /**
     * After getPreferencesFor applies its fixed removal list, only the delimiter, show_suggestions
     * and auto_correct remain on this page.
     */
    static private PreferenceItem[] advancedPredictionPrefs = {
            //Prediction
            new PreferenceItem(PreferenceType.CATEGORY_DELIMITER, StringIds.prediction_category),
            new PreferenceItem("show_suggestions", PreferenceType.CHECKBOX, StringIds.show_suggestions_title, StringIds.show_suggestions_summary, StringIds.show_suggestions_summary, true),
            new PreferenceItem("space_undo_correction", PreferenceType.CHECKBOX, StringIds.space_undo_title, StringIds.space_undo_summary, StringIds.space_undo_summary, false),

            new PreferenceItem("auto_correct", null, PreferenceType.CHECKBOX, StringIds.auto_correct_title, StringIds.auto_correct_summary, StringIds.auto_correct_summary, BoolRes.auto_correct_default),
            new PreferenceItem("auto_word_completion", null, PreferenceType.CHECKBOX, StringIds.word_completion_title, StringIds.word_completion_summary, StringIds.word_completion_summary, BoolRes.auto_word_completion_default),
            new PreferenceItem("revese_rtl_prediction", "show_suggestions", PreferenceType.CHECKBOX, StringIds.rtl_prediction_title, StringIds.rtl_prediction_summary, StringIds.rtl_prediction_summary, false),
            new PreferenceItem("use_server", "show_suggestions", PreferenceType.CHECKBOX, StringIds.use_server_title, StringIds.use_server_summary, StringIds.use_server_summary) {
            },
            new PreferenceItem("use_encryption", "use_server", PreferenceType.CHECKBOX, StringIds.use_encryption_title, StringIds.use_encryption_summary, StringIds.use_encryption_summary, false),
            new PreferenceItem("prediction_on_hardkeys", "show_suggestions", PreferenceType.CHECKBOX, StringIds.hardkeys_prediction_title, StringIds.hardkeys_prediction_summary, StringIds.hardkeys_prediction_summary, true),
    };

    private int order = 0;
    private PreferenceType type;
    private String key;
    private int titleRes;
    private boolean visible;
    /**
     * The slider constructor sets this to true again; nothing here sets it to false.
     */
    private boolean enabled = true;
    private View.OnClickListener clickListener;
    private Drawable icon;
    /**
     * Cached result of getSummary. It is reset by getPreferencesFor and rebuilt when it is empty,
     * when a refresh is forced or when the locale differs from the locale field.
     */
    private String summaryText;
    /**
     * Configuration locale recorded at the end of the last getSummary call; it stays null until
     * the first call.
     */
    private Locale locale;
    /**
     * Raw slider bounds, in dp when isDp is set; read them through getMaxValue and getMinValue.
     */
    private int maxValue;
    private int minValue;
    /**
     * Every constructor leaves these at 0, so getSummary falls through to the numeric text at the
     * ends of the range.
     */
    private int maxSummaryRes;
    private int minSummaryRes;
    /**
     * When non-zero, getFallbackSummary delegates to getSummary instead of using the on/off texts.
     * getSummary also uses it as the last fallback.
     */
    private int summaryRes;
    private int unitRes;
    private int step;
    private int precision;
    private int entriesRes;
    private int valuesRes;
    /**
     * Resource id of the default value: a boolean resource for checkboxes, an integer resource for
     * sliders and a string resource for lists. A value of 0 means defaultBool, getDefaultValue or
     * null is used instead.
     */
    private int resId;
    /**
     * 0.5 for items built by the VOLUME constructor and 0 otherwise; it is the default for float
     * reads and saves.
     */
    private float defaultFloat;
    /**
     * Divisor applied to the stored slider value before it is shown.
     */
    private float scale = 1f;
    /**
     * Lazily loaded copies of summaryOnRes and summaryOffRes, filled by getFallbackSummary.
     */
    private String summaryOn;
    private String summaryOff;
    private int summaryOnRes;
    private int summaryOffRes;
    private boolean defaultBool;
    /**
     * Slider default before density scaling; it is scaled only when isDp is set.
     */
    private int baseValue;
    /**
     * Set only by the Orientation constructor, so only those sliders convert values from dp to
     * pixels.
     */
    private boolean isDp;
    private String parentKey;
    /**
     * Set by setViewHolder, which also binds it, and cleared by releaseViewHolder after unbinding.
     */
    private SettingsScreenAdapter viewHolder;
    private Orientation orientation;
    /**
     * When set, its accept result decides whether the save methods and applyCheckbox store a
     * changed value.
     */
    private Filter changeListener;


    /**
     * Builds the removal list in three parts: keys dropped on every device, keys that depend on
     * hardware or resources, then three more fixed keys. The list for the chosen page is then
     * filtered. Duplicates such as show_mic, which is added twice without speech recognition, do
     * no harm because the list is only queried with contains.
     */
    public static PreferenceItem[] getPreferencesFor(SettingsPage settingsPage, Context context) {
        List<String> keysToRemove = new ArrayList<>();
        keysToRemove.add("backup");
        keysToRemove.add("restore");
        keysToRemove.add("show_mic");
        keysToRemove.add("show_shortcuts");
        keysToRemove.add("use_new_candidate_layout");
        keysToRemove.add("show_resize_button");
        keysToRemove.add("read_words");
        keysToRemove.add("bottom_row_selection");
        keysToRemove.add("space_undo_correction");
        keysToRemove.add("autotext_editor");
        keysToRemove.add("show_translated_settings");
        keysToRemove.add("candidate_btn_1_mode");
        keysToRemove.add("top_row_height");
        keysToRemove.add("auto_word_completion");
        keysToRemove.add("revese_rtl_prediction");
        keysToRemove.add("use_server");
        keysToRemove.add("use_encryption");
        keysToRemove.add("prediction_on_hardkeys");

        if(GraphicKeyboardUtils.isTabletPackage(context)){
            keysToRemove.add("pref_bottom_row");
        }

        if(!ViewHelper.hasVibrator(context)){
            keysToRemove.add("vibration_length");
            keysToRemove.add("autocorrection_vibration_length");
        }
        if(!context.getResources().getBoolean(BoolRes.enable_search_supported)){
            keysToRemove.add("enable_search");
        }
        // Devices without a hardware keyboard lose the hard-key prediction option.
        if(context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS){
            keysToRemove.add("prediction_on_hardkeys");
        }
        if(!SpeechRecognitionSupport.isAvailable(context)){
            keysToRemove.add("show_mic");
        }
        keysToRemove.add("gesture_enabled");
        keysToRemove.add("pref_gesture_floating_preview_text");
        keysToRemove.add("pref_keyboard_layout_20100902");

        PreferenceItem[] prefs;
        switch (settingsPage) {
            case PREDICTION:
                prefs = filterPreferences(predictionPrefs, keysToRemove);
                break;
            case APPEARENCE:
                prefs = filterPreferences(appearancePrefs, keysToRemove);
                break;
            case FUN_FACTORY:
                prefs = filterPreferences(funFactoryPrefs, keysToRemove);
                break;
            case BOTTOM_ROW:
                prefs = filterPreferences(bottomRowPrefs, keysToRemove);
                break;
            case PREDICTION_ADVANCED:
                prefs = filterPreferences(advancedPredictionPrefs, keysToRemove);
                break;
            default:
                prefs = null;
                break;
        }

        // The filtered array holds the same static instances, so clearing here also resets text
        // cached for anyone holding an earlier result.
        for (int i = 0; i < prefs.length; i++) {
            // cached texts are dropped so they are loaded again, e.g. after a language change
            prefs[i].summaryOff = null;
            prefs[i].summaryOn = null;
            prefs[i].summaryText = null;
        }

        return prefs;
    }

    /**
     * Keeps the original order and drops every item whose key is in the list. Delimiters have null
     * keys and always stay, even when every row under them is removed. For example, the advanced
     * prediction page shrinks from ten items to three.
     */
    private static PreferenceItem[] filterPreferences(PreferenceItem[] prefs, List<String> keysToRemove) {
        // With nothing to remove, the static array itself is returned rather than a copy.
        if(keysToRemove == null || keysToRemove.size() == 0){
            return prefs;
        }
        List<PreferenceItem> prefList = new ArrayList<PreferenceItem>(Arrays.asList(prefs));
        List<PreferenceItem> itemsToRemove = new ArrayList<PreferenceItem>();
        // Matches are collected first and removed afterwards, because removing from prefList
        // inside this loop would fail with a ConcurrentModificationException. removeAll then
        // matches by identity, since equals is not overridden here.
        for (PreferenceItem preferenceItem : prefList) {
            if(keysToRemove.contains(preferenceItem.key)){
                itemsToRemove.add(preferenceItem);
            }
        }
        prefList.removeAll(itemsToRemove);
        return prefList.toArray(new PreferenceItem[prefList.size()]);
    }

    /**
     * Every other constructor chains to this one, which leaves visible false, enabled true, scale
     * 1 and all numeric fields 0.
     */
    private PreferenceItem(String key, PreferenceType type, int titleRes, int summaryRes, String parentKey, View.OnClickListener clickListener) {
        this.key = key;
        this.type = type;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.clickListener = clickListener;
        this.parentKey = parentKey;
    }

    /**
     * Category header: no key, no summary and no parent.
     */
    private PreferenceItem(PreferenceType type, int titleRes) {
        this(null, type, titleRes, 0, null, null);
    }

    private PreferenceItem(String key, PreferenceType type, int titleRes, int summaryRes) {
        this(key, type, titleRes, summaryRes, null, null);
    }

    public PreferenceItem(String key, PreferenceType preferenceType, int titleRes, int summaryRes, View.OnClickListener clickListener) {
        this(key, preferenceType, titleRes, summaryRes, null, clickListener);
    }

    /**
     * Checkbox with a literal default: resId stays 0, so getDefaultBool returns defaultBool.
     */
    public PreferenceItem(String key, PreferenceType type, int titleRes, int summaryOn, int summaryOff, boolean defaultVal) {
        this(key, type, titleRes, summaryOn, summaryOff, 0);
        defaultBool = defaultVal;
    }

    private PreferenceItem(String key, PreferenceType type, int titleRes, int summaryOn, int summaryOff, int booleanDefaultVal) {
        // Passing 0 as summaryRes makes getFallbackSummary choose between the on and off texts.
        this(key, type, titleRes, 0);
        this.summaryOnRes = summaryOn;
        this.summaryOffRes = summaryOff;
        this.resId = booleanDefaultVal;
    }

    /**
     * List item; defaultVal is a string resource whose value must appear in the values array to be
     * marked as the default.
     */
    public PreferenceItem(String key, PreferenceType type, int titleRes,
                          int summaryRes, int entriesRes, int valuesRes, int defaultVal) {
        this(key, type, titleRes, summaryRes);
        this.entriesRes = entriesRes;
        this.valuesRes = valuesRes;
        this.resId = defaultVal;
    }

    private PreferenceItem(String key, String parentKey, PreferenceType type,
                           int titleRes, int summaryRes, int step,
                           int precision, int unitRes, int resId) {
        // Fixes the range to 50 through 100 with scale 1. For example, a stored 75 is shown as
        // 75.0 followed by the unit.
        this(key, parentKey, type, titleRes, summaryRes, 100, step, 50, precision, unitRes, resId, 1f);
    }

    public PreferenceItem(String key, String parentKey, PreferenceType type,
                          int titleRes, int summaryRes, int maxValue, int step, int minValue,
                          int precision, int unitRes, int resId, float scale) {
        this(key, type, titleRes, summaryRes, parentKey, null);
        this.enabled = true;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.step = step;
        this.precision = precision;
        this.resId = resId;
        this.unitRes = unitRes;
        this.scale = scale;
        this.maxSummaryRes = 0;
        this.minSummaryRes = 0;
    }

    /**
     * dp slider whose max and min stay 0. With baseVal 0, both getDefaultValue and getStoredInt
     * fall back to 0 pixels.
     */
    public PreferenceItem(String key, PreferenceType type, int titleRes,
                          int summaryRes, Orientation orientation, int baseVal) {
        this(key, type, titleRes, summaryRes);
        this.baseValue = baseVal;
        this.isDp = true;
        this.orientation = orientation;
    }

    private PreferenceItem(String key, String parentKey, PreferenceType type,
                           int titleRes, int summaryRes) {
        this(key, type, titleRes, summaryRes, parentKey, null);
        // Gives volume items a default of 0.5, which getSummary shows as 50.
        this.defaultFloat = 0.5f;
    }

    private PreferenceItem(String key, String parentKey, PreferenceType type,
                           int titleRes, int summaryRes, int defaultBooleanVal) {
        this(key, type, titleRes, summaryRes, parentKey, null);
        // The int here is stored as resId and read as a boolean resource by getDefaultBool.
        this.resId = defaultBooleanVal;
    }

    private PreferenceItem(String key, String parentKey, PreferenceType type,
                           int titleRes, int summaryOn, int summaryOff, int defaultBooleanVal) {
        // Passes 0 as summaryRes so the on/off ids drive getFallbackSummary.
        this(key, type, titleRes, 0, parentKey, null);
        this.summaryOnRes = summaryOn;
        this.summaryOffRes = summaryOff;
        this.resId = defaultBooleanVal;
    }

    public PreferenceItem(String key, String parentKey, PreferenceType type, int titleRes, int summaryOn, int summaryOff, boolean defaultBooleanVal) {
        // Passing 0 as resId makes getDefaultBool use the boolean given here.
        this(key, parentKey, type, titleRes, summaryOn, summaryOff, 0);
        defaultBool = defaultBooleanVal;
    }

    public final boolean isDelimiter() {
        return PreferenceType.CATEGORY_DELIMITER == type;
    }

    public final String getKey() {
        return key;
    }

    public final PreferenceType getType() {
        return type;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    public final int getResId() {
        return resId;
    }

    public final float getDefaultFloat() {
        return defaultFloat;
    }

    public final float getScale() {
        return scale;
    }

    public final int getUnitRes() {
        return unitRes;
    }

    public final int getStep() {
        return step;
    }

    public final int getPrecision() {
        return precision;
    }

    public final int getEntriesRes() {
        return entriesRes;
    }

    public final int getValuesRes() {
        return valuesRes;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getParentKey() {
        return parentKey;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * The base version reports every item as available; the vibration list entries override it.
     */
    public boolean isAvailable(Context context) {
        return true;
    }

    /**
     * Reads the boolean stored under key, falling back to the resource default when resId is set
     * and to defaultBool otherwise.
     */
    public final boolean isStoredOn(Context context) {
        return AppPreferences.getBooleanOrDefault(key, getDefaultBool(context));
    }

    private boolean getDefaultBool(Context context) {
        return resId == 0 ? defaultBool : context.getResources().getBoolean(resId);
    }

    public final int getStoredInt(Context context) {
        // Default is the integer resource when resId is set, otherwise the density-scaled
        // baseValue.
        return AppPreferences.getIntPref(key, resId == 0 ? getDefaultValue(context) : context.getResources().getInteger(resId));
    }

    public final float getStoredFloat() {
        return AppPreferences.getFloatPref(key, defaultFloat);
    }

    /**
     * Position of the stored string in the values array. It returns 0 when nothing matches,
     * including when nothing is stored and there is no default.
     */
    public final int getValueIndex(Context context) {
        String[] strArr = context.getResources().getStringArray(valuesRes);
        String saveVal = getStoredValue(context);
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].equals(saveVal)) {
                return i;
            }
        }

        return 0;
    }

    public String getSummary(Context context, boolean updateStoredValue) {
        // Rebuilds when the cache is empty, when the caller forces it or when the configuration
        // locale no longer matches. Only VOLUME, SLIDER and LIST build their own text; other types
        // fall to summaryRes below.
        if (TextUtils.isEmpty(summaryText) || updateStoredValue || (locale != null && !locale.equals(context.getResources().getConfiguration().locale))) {
            summaryText = null;
            String summaryPostfix = null;
            if (PreferenceType.VOLUME == type) {
                // Both values are truncated to whole percent. With the default 0.5 and a stored
                // 0.75, the text is 75 and the unit; with a stored 0.5, it is the default label
                // followed by (50 and the unit).
                int defaultVolume = (int) (defaultFloat * 100);
                int storedVolume = (int) (getStoredFloat() * 100);
                String unit = context.getString(StringIds.volume_unit);
                if (defaultVolume == storedVolume)
                    summaryPostfix = context.getString(StringIds.default_label) + " (" + storedVolume + " " + unit + ")";
                else
                    summaryPostfix = storedVolume + " " + unit;
                summaryText = summaryPostfix;
            } else if (PreferenceType.SLIDER == type) {
                // Uses the same default as getStoredInt, so an untouched slider matches and is
                // labelled as the default.
                int defaultSize = resId != 0 ? context.getResources().getInteger(resId):getDefaultValue(context);
                int storedSize = getStoredInt(context);

                if (defaultSize == storedSize) {
                    String unit = unitRes == 0 ? "" : context.getString(unitRes);
                    summaryPostfix = context.getString(StringIds.default_label) + " (" + storedSize + " " + unit + ")";
                    summaryText = summaryPostfix;
                } else if (storedSize <= getMinValue(context)) {
                    if (minSummaryRes != 0) {
                        summaryPostfix = context.getString(minSummaryRes);
                    }
                    if (!TextUtils.isEmpty(summaryPostfix)) {
                        summaryText = summaryPostfix;
                    }
                } else if (storedSize >= getMaxValue(context)) {
                    if (maxSummaryRes != 0) {
                        summaryPostfix = context.getString(maxSummaryRes);
                    }
                    if (!TextUtils.isEmpty(summaryPostfix))
                        summaryText = summaryPostfix;
                }
                if (TextUtils.isEmpty(summaryText)) {
                    String unit = unitRes == 0 ? "" : context.getString(unitRes);
                    // keep two decimal places of the scaled value
                    double val = (int) ((storedSize / scale * 100d)) / 100d;
                    summaryPostfix = val + " " + unit;
                    summaryText = summaryPostfix;
                }
            } else if (PreferenceType.LIST == type) {
                String[] prefStrings = context.getResources().getStringArray(entriesRes);
                String[] prefValues = context.getResources().getStringArray(valuesRes);
                String defaultVal = context.getResources().getString(resId);

                // Blank array entries become empty strings so the summary does not read "null".
                for (int j = 0; j < prefStrings.length; j++) {
                    if (prefStrings[j] == null) {
                        prefStrings[j] = "";
                    }
                }

                // If values outnumber entries, or a value is null, the lookup throws and the catch
                // only logs. summaryText stays empty, and summaryRes is used when set.
                try {
                    String prefSavedValue = getStoredValue(context);
                    for (int i = 0; i < prefValues.length; i++) {
                        if (prefValues[i].equals(prefSavedValue)) {
                            summaryPostfix = prefStrings[i];
                            // For example, if the stored value equals the default string, the
                            // entry text gets the default label in parentheses appended.
                            if (prefValues[i].equals(defaultVal)) {
                                summaryPostfix += " (" + context.getString(StringIds.default_label) + ")";
                            }
                            summaryText = summaryPostfix;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Couldn't set summary text, preference key= " + key + ", prefSavedValue=" + getStoredValue(context) + ", prefStrings=" + Arrays.toString(prefStrings) + ", prefValues=" + Arrays.toString(prefValues));
                }
            }
        }

        // Also covers types with no special branch and lists whose stored value matches no entry.
        if (TextUtils.isEmpty(summaryText) && summaryRes != 0)
            summaryText = context.getResources().getString(summaryRes);

        // Recorded after every call so the next call can detect a locale change.
        locale = context.getResources().getConfiguration().locale;

        return summaryText;
    }

    /**
     * Items built with summaryRes 0 choose between on and off texts, each loaded once and cached.
     * It returns null when the chosen id is also 0, as for the bottom row checkboxes.
     */
    public String getFallbackSummary(Context context, boolean on) {
        String retVal;
        if (summaryRes == 0) {
            if (on) {
                if (TextUtils.isEmpty(summaryOn) && summaryOnRes != 0) {
                    summaryOn = context.getResources().getString(summaryOnRes);
                }
                retVal = summaryOn;
            } else {
                if (TextUtils.isEmpty(summaryOff) && summaryOffRes != 0) {
                    summaryOff = context.getResources().getString(summaryOffRes);
                }
                retVal = summaryOff;
            }
        } else {
            retVal = getSummary(context, false);
        }
        return retVal;
    }

    private String getStoredValue(Context context) {
        // Without a default resource the fallback is null, so an unset list item matches no value.
        return AppPreferences.getStringOrDefault(key, resId == 0 ? null : context.getResources().getString(resId));
    }

    /**
     * Looks up the default value from resId, not the stored one, and returns -1 when that default
     * is not among the values.
     */
    public final int getStoredIndex(Context context) {
        String[] strArr = context.getResources().getStringArray(valuesRes);
        String saveVal = context.getResources().getString(resId);
        for (int i = 0; i < strArr.length; i++) {
            if (saveVal.equals(strArr[i])) {
                return i;
            }
        }

        return -1;
    }

    public final SettingsScreenAdapter getViewHolder() {
        return viewHolder;
    }

    public final void setViewHolder(SettingsScreenAdapter viewHolder) {
        // The holder must be non-null because bind is called on it at once.
        this.viewHolder = viewHolder;
        this.viewHolder.bind(this);
    }

    /**
     * Works whether or not a holder is bound; the reference is always cleared.
     */
    public final void releaseViewHolder() {

        if (viewHolder != null) {
            viewHolder.unbind();
        }
        viewHolder = null;
    }

    public final int getMinSummaryRes() {
        return minSummaryRes;
    }

    public final int getMaxSummaryRes() {
        return maxSummaryRes;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void recycleIcon() {
        if (icon != null && icon instanceof BitmapDrawable) {
            ((BitmapDrawable) icon).getBitmap().recycle();
        }
        icon = null;

        if (viewHolder != null) {
            viewHolder.hide();
        }
    }

    /**
     * Also rewires the bound view, so the change applies without rebinding.
     */
    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (viewHolder != null) {
            viewHolder.getView().setOnClickListener(this.clickListener);
        }
    }

    public final void setChangeListener(Filter changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Uses the key argument rather than the field for both the read and the write. It writes only
     * when the new state differs from the stored one, defaults included, and only if the listener
     * accepts it.
     */
    public void applyCheckbox(Activity context, String key, CompoundButton btn, boolean isChecked) {
        boolean oldVal = AppPreferences.getBooleanOrDefault(key, getDefaultBool(context));
        if (oldVal != isChecked) {
            // the change listener may veto storing the new value
            if (changeListener != null) {
                AppPreferences.getInstance();
                if (!changeListener.accept(isChecked)) {
                    return;
                }
            }
            AppPreferences.setBooleanPref(key, isChecked);
        }
    }

    public final int getOrder() {
        return order;
    }

    /**
     * Forwards the checked state to the holder as its enabled flag; nothing happens when no holder
     * is bound.
     */
    public final void setViewChecked(boolean isChecked) {
        if (viewHolder != null) {
            viewHolder.setItemEnabled(isChecked);
        }
    }

    public final void saveFloat(float value) {
        // Exact float comparison, so a value equal to the stored one, or to defaultFloat when
        // nothing is stored, is neither offered to the listener nor saved.
        if (AppPreferences.getFloatPref(key, defaultFloat) != value) {
            if (changeListener != null) {
                AppPreferences.getInstance();
                if (!changeListener.accept(value)) {
                    return;
                }
            }
            AppPreferences.setFloatPref(key, value);
        }
    }

    public final void saveInt(Context activity, int value) {
        // Compares against the stored int, falling back to the density-scaled base value, so an
        // unchanged value skips both the listener and the write.
        if (AppPreferences.getIntPref(key, getDefaultValue(activity)) != value) {
            if (changeListener != null) {
                AppPreferences.getInstance();
                if (!changeListener.accept(value)) {
                    return;
                }
            }
            AppPreferences.setIntPref(key, value);
        }
    }

    public final void saveString(Context context, String value) {
        // A null value is always offered to the listener and written. Otherwise equality with the
        // stored string, or its resource default, skips the save.
        if (value == null || !value.equals(AppPreferences.getStringOrDefault(key, getStoredValue(context)))) {
            if (changeListener != null) {
                AppPreferences.getInstance();
                if (!changeListener.accept(value)) {
                    return;
                }
            }
            AppPreferences.setStringPref(key, value);
        }
    }

    public final void setStoredBoolean(boolean value) {
        // Writes directly, with no comparison and no listener veto.
        AppPreferences.setEnabled(key,value);
    }

    public int getDefaultValue(Context context) {
        // Converts dp to pixels and truncates: a base value of 45 at density 2.75 gives 123.
        return isDp ? (int) (baseValue * context.getResources().getDisplayMetrics().density) : baseValue;
    }

    /**
     * Same dp conversion as getDefaultValue. The nine-argument slider constructors never set isDp,
     * so their 100 and 50 bounds are returned unchanged.
     */
    public int getMaxValue(Context context) {
        return isDp ? (int) (maxValue * context.getResources().getDisplayMetrics().density) : maxValue;
    }

    public int getMinValue(Context context) {
        return isDp ? (int) (minValue * context.getResources().getDisplayMetrics().density) : minValue;
    }
}
