/*
 * Static helpers for the IME: detecting right-to-left locales and text, building the
 * enable-keyboard and emoji-pack dialogs, launching the settings screen, checking keyboard
 * readiness, passing dictionary details to a feature factory, and deciding whether to prompt about
 * a language. The dialogs wire their buttons to OpenSettingsListener, CancelListener and an emoji
 * download activity. The methods keep no state of their own and read shared singletons such as
 * FeatureManager, PackageRegistry and AppPreferences.
 */
package com.android.inputmethod.latin;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.emoji.EmojiDownloadActivity;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.textstate.TextContextManager;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureFactory;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.language.LanguageManager;

import java.util.Locale;
import java.util.Properties;

public final class ImeUtils {

    public static final Locale[] RtlLocales = new Locale[] { new Locale("ar"), new Locale("fa") };
  	/**
  	 * Superset of RtlLocales used by isRtlLocale; both he and iw are listed so either language
  	 * code matches.
  	 */
  	public static final Locale[] RtlLocalesExtended = new Locale[] { new Locale("ar"), new Locale("he"), new Locale("iw"), new Locale("fa") };
  	
    private static final String hiddenKey = "G2ET_S222IGN2AT222URE2S".replaceAll("2", "");

    public static boolean isMultipleInputMethodsEnabled(Context context) {
    	// True only with two or more enabled input methods; one or none gives false.
    	return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList().size() > 1;
    }
    
    @TargetApi(8)
    public static CharSequence emptyCharSequence() {
        return null;
    }
    
    /**
     * True when any listed locale gets a positive LocaleMatcher score, which needs an equal
     * language part: "ar" against "ar_EG" scores 15, "ar" against "en_US" scores 0. A null locale
     * gives false.
     */
    public static boolean isRtlLocale(Locale loc) {
    	if (null != loc) {
    		for (int i = 0; i < RtlLocalesExtended.length; i++) {
	  			int score = LocaleMatcher.matchLocaleScore(RtlLocalesExtended[i].toString(), loc.toString());
	  			if (score > 0) {
	  				return true;
	  			}
  			}
  		}
    	return false;
    }
    
    
    public static void updateUndoManager(ExtractedText et) {
        // Any exception from recording the text is logged and swallowed, so a failing undo record
        // never stops the caller.
        try {
            TextContextManager cm = TextContextManager.getInstance();
            cm.recordText(et);
        }
        catch (Exception e) {
            Log.e("UndoManagerError", "Error updating undo manager", e);
        }
    }

    /**
     * Only the first letter decides: if the text starts with a letter, that letter is tested
     * against three fixed char ranges; otherwise later chars are scanned and the first letter
     * found is tested. Text with no letter, such as "12", a single non-letter char, null or empty
     * gives false.
     */
    public static boolean isRtlText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            char firstChar = text.charAt(0);
            if (Character.isLetter(firstChar)) {
                if ((firstChar >= 0x0591 && firstChar <= 0x07FF) ||
                        (firstChar >= 0xFB1D && firstChar <= 0xFDFD) ||
                        (firstChar >= 0xFE70 && firstChar <= 0xFEFC)) {
                    return true;
                }
            }else {
                if (text.length()>1){
                	// the first letter in the text decides
                	for (int i = 0 ; i < text.length() ; i++){
                		char c = text.charAt(i);
                		if (Character.isLetter(c)){
                			if ((c >= 0x0591 && c <= 0x07FF) ||
                			(c >= 0xFB1D && c <= 0xFDFD) ||
                			(c >= 0xFE70 && c <= 0xFEFC)) {
                				return true;
                			}
                		return false;
                		}
                	}
                }
            }
        }
        return false;
    }

    /**
     * The positive button opens the system input method settings with a toast; the negative button
     * clears the IME's prompt flag.
     */
    public static AlertDialog.Builder createEnableImeDialog(final LatinIME ime) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ime);
        builder.setCancelable(true);
        builder.setIcon(DrawableIds.enableImeIcon);
        builder.setPositiveButton(StringIds.enableImeSettingsLabel,
                new OpenSettingsListener(ime));
        builder.setNegativeButton(StringIds.enableImeCancelLabel,
                new CancelListener(ime));
        builder.setMessage(StringIds.enableImeMessage);
        builder.setTitle(StringIds.enableImeTitle);
        return builder;
    }

    /** The emoji pack's prompt: its store search, or never again. */
    public static AlertDialog.Builder createEmojiPackDialog(final LatinIME ime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ime);
        builder.setCancelable(true);
        builder.setIcon(DrawableIds.emoji_icon);
        builder.setPositiveButton(StringIds.download_now, (dialog, which) ->
                ime.startActivity(new Intent(ime, EmojiDownloadActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        builder.setNegativeButton(StringIds.enableImeCancelLabel, new DisableEmOutClickListener());
        builder.setMessage(StringIds.emoji_download_prompt);
        return builder;
    }

    public static void openSettings(Context a) {
    	startSettingsActivity(a, null);
    }

    public static void openLanguageSettings(Context a) {
        startSettingsActivity(a, "Languages");
    }

    /**
     * CLEAR_TOP reuses a running SettingsMain and drops activities above it; NEW_TASK lets a
     * non-activity context start it. The select_tab extra is null for openSettings and "Languages"
     * for the language tab.
     */
    private static void startSettingsActivity(Context applicationContext, String tab) {
        Intent i = new Intent();
        i.setClass(applicationContext, SettingsMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("select_tab", tab);
        applicationContext.startActivity(i);
    }
    
    /**
     * Registers the IME as a preferences listener, then initializes InputController and
     * PackageRegistry with it.
     */
    public static void releaseResources(LatinIME ime) {
        AppPreferences.registerListener(ime);
        InputController.init(ime);
        PackageRegistry.init(ime);
        ime.getApplicationContext();
    }

    /**
     * Ready only when the input view has started and an alphabetic keyboard is showing; a null
     * controller gives false.
     */
    static boolean isReadyAndValid(boolean fInputViewStarted, InputController keyboardSwitcher) {
        return (fInputViewStarted && keyboardSwitcher != null && keyboardSwitcher.isAlphaKeyboardShown());
    }

    /**
     * Needs an alphabetic keyboard plus either an active or confirmed key state or a keyboard view
     * with an active touch. keyState is read whenever the alphabetic keyboard shows, so it must
     * then be non-null.
     */
    static boolean isReadyForInput(InputController keyboardSwitcher, KeyStateMachine keyState) {
        return (keyboardSwitcher != null && keyboardSwitcher.isAlphaKeyboardShown())
                && (keyState.isActiveOrPending()
                || (keyboardSwitcher.getKeyboardView() != null && keyboardSwitcher.getKeyboardView().hasActiveTouch()));
    }

    static void reportFeatureDictionary(LatinIME ime) {
        FeatureTask task = FeatureTask.ON_CREATE_TASK;
        new Properties();
        FeatureFactory featureFactory = (FeatureFactory) FeatureManager.getFeature(task,
                FeatureFactory.class);
        // Does nothing when no FeatureFactory is registered for the on-create task.
        if (null != featureFactory) {
            // Loader, name and version must be non-null, since Properties is a Hashtable and
            // rejects null values with a NullPointerException.
            Properties props = new DictionaryProperties(ime);
            props.put("DictionaryLoader", LatinIME.getDictionaryLoader());
            props.put("DictionaryName", ime.getDictionaryName());
            props.put("DictionaryVersion", ime.getDictionaryVersion());
            featureFactory.create(props);
        }
    }
    
    /**
     * Returns true only when the language has no language pack, is not a prediction language, and
     * dictionaryName is absent from the shown list, compared ignoring case: a list of "en_gb" with
     * "EN_GB" gives false. This method never adds to that list.
     */
    static boolean shouldShowFeature(Context appContext, String lang, String dictionaryName) {
        lang = LanguageManager.normalizeLanguage(lang);
        boolean hasLanguagePack = PackageRegistry.hasLanguagePack(appContext, lang);
        boolean shouldShow;
        if (hasLanguagePack) {
            shouldShow = false;
            Feature feature = Feature.PREDICTION;
            // With a language pack, refreshes PointerTracker's main-dictionary flag from whether
            // FeatureManager is initialized.
            PointerTracker.setMainDictionaryAvailable(
                    FeatureManager.isInitialized());
        } else {
            // languages without prediction support are shown only once per dictionary
            if (LanguageManager.getPredictionLanguages().contains(lang)) {
                shouldShow = false;
            } else {
                // A null or empty list leaves showed false, so the prompt is shown.
                String[] list = AppPreferences.getUnsupportedLocalShown();
                boolean showed = false;
                if (list != null && list.length != 0) {
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equalsIgnoreCase(dictionaryName)) {
                            showed = true;
                            break;
                        }
                    }
                }
                if (showed) {
                    shouldShow = false;
                } else {
                    shouldShow = true;
                }
            }
        }
        return shouldShow;
    }
}
