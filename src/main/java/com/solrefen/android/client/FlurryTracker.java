/*
 * Reports app usage, errors and device details as Flurry analytics events through FlurryAgent. A
 * single lazily created instance is shared. Most log methods build a string map of parameters and
 * hand it to logEventWithParams, which drops the event for a null context and otherwise starts a
 * session before sending. Timed events are opened with logEvent and true by logSettingsOpened,
 * logEventTimed, logWizardCreated and logKeyboardInUse. Each must be closed by the matching end
 * method, which also ends the session. Text values pass through truncateText, and many events add
 * the installation age text from AppPreferences.
 */
package com.solrefen.android.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ApiManager;
import com.solrefen.api.ClientConfig;
import com.solrefen.language.LanguageManager;
import com.android.inputmethod.latin.InputController;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FlurryTracker {
    /**
     * Lazily created by getInstance and never reset.
     */
    private static FlurryTracker instance;
    /**
     * Never assigned in this class, so it stays false; startSession passes it to
     * PackageRegistry.getProductKey to choose the session key.
     */
    private boolean trackingEnabled;

    private FlurryTracker() {
    }

    public static FlurryTracker getInstance() {
        if (instance == null) {
            instance = new FlurryTracker();
        }
        return instance;
    }

    /**
     * Sends the device map from buildDeviceInfo as the Service created event.
     */
    public final void logServiceCreated(Context context) {
        startSession(context);
        Map<String, String> params = buildDeviceInfo(context);
        logEventWithParams(context, "Service created", params);
    }

    public final void logSettingsOpened(Context context) {
        if (context != null) {
            startSession(context);
            // Opened as a timed event with no parameters; endSettingsTimed closes it under the
            // same name.
            FlurryAgent.logEvent("User entered settings", (Map<String, String>) null, true);
        }
    }

    /**
     * Builds keyboardMode from a prefix chosen by code followed by the modeName of layoutId, then
     * adds every usage statistic from AppPreferences. For example code -3 and layoutId 5 give
     * Voice_ICS_Email_; a code not listed adds no prefix, so code 0 with layoutId 1 gives Text_.
     */
    public final void logKeyboardSwitch(Context context, int layoutId, int code) {
        String newMode = "";
        switch (code) {
            case -5:
                newMode = String.valueOf("") + "Symbols_ALT_";
                break;
            case -4:
                newMode = String.valueOf("") + "Voice_Gingerbread_";
                break;
            case -3:
                newMode = String.valueOf("") + "Voice_ICS_";
                break;
            case 2:
                newMode = String.valueOf("") + "Symbols_";
                break;
        }
        String keyboardMode = String.valueOf(newMode) + modeName(layoutId);
        Map<String, String> params = new HashMap<>();
        params.put("keyboardMode", keyboardMode);
        Map<String, ?> devStats = AppPreferences.getUsageStatistics();
        Iterator<String> it = devStats.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Flurry parameters are strings, so each statistic value is turned into text, a null
            // value becoming null.
            params.put(key, String.valueOf(devStats.get(key)));
        }
        logEventWithParams(context, "Keyboard Switch", params);
    }

    /**
     * Generic timed event; each call should be paired with endTimedEvent under the same name so
     * the event and session are closed.
     */
    public final void logEventTimed(Context context, String eventName) {
        if (context != null) {
            startSession(context);
            FlurryAgent.logEvent(eventName, (Map<String, String>) null, true);
        }
    }

    /**
     * Static, so closing needs no instance; the named timed event is ended before the session.
     */
    public static void endTimedEvent(Context context, String eventName) {
        if (context != null) {
            FlurryAgent.endTimedEvent(eventName);
            endSession(context);
        }
    }

    public static void endSettingsTimed(Context context) {
        if (context != null) {
            FlurryAgent.endTimedEvent("User entered settings");
            endSession(context);
        }
    }

    /**
     * Maps a layout id to a label ending in an underscore so another part can follow; used by
     * logKeyboardSwitch and logKeyboardInUse. Ids 8, 9 and any unlisted id map to Unkown_, spelled
     * as written.
     */
    private static String modeName(int layoutId) {
        switch (layoutId) {
            case 0:
                return "None_";
            case 1:
                return "Text_";
            case 2:
                return "Symbols_";
            case 3:
                return "Phone_";
            case 4:
                return "Url_";
            case 5:
                return "Email_";
            case 6:
                return "Im_";
            case 7:
                return "Web_";
            case 8:
            case 9:
            default:
                return "Unkown_";
            case 10:
                return "Utils_";
        }
    }

    public final void logPredictionDisabled(Context context, boolean enabled) {
        Map<String, String> params = new HashMap<>();
        // The flag is sent as true or false text whichever way it is set, together with
        // installation age and the language preferences.
        params.put("PredictionEnabled", String.valueOf(enabled));
        params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
        params.put("UserLanguage", AppPreferences.getInputLanguage());
        params.put("SelectedLanguages", AppPreferences.getSelectedLanguages());
        logEventWithParams(context, "PredictionDisabled", params);
    }

    public final void logFirstLaunch(Context context) {
        // Sends only while AppPreferences reports no earlier launch; nothing here records the
        // launch, so calls before that flag is set send the event again.
        if (!AppPreferences.hasLaunchedBefore()) {
            // The installer package can be null, for example after a side-loaded install, and is
            // then reported as Unknown.
            String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Map<String, String> params = new HashMap<>();
            params.put("Source", source == null ? "Unknown" : source);
            logEventWithParams(context, "FirstLaunched", params);
        }
    }

    /**
     * Logs the wizard state, then ends the timed event named eventLabel and the session; it closes
     * what logWizardCreated opened only when eventLabel is WizardCreated.
     */
    public final void logWizardDestroyed(Context context, String eventLabel, String isActivated, String wizardStage) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("ActivationState", isActivated);
            params.put("WizardStage", wizardStage);
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            logEventWithParams(context, "WizardDestroyed", params);
            FlurryAgent.endTimedEvent(eventLabel);
            endSession(context);
        }
    }

    public final void logWizardCreated(Context context, String keyboardMode) {
        if (context != null) {
            startSession(context);
            Map<String, String> params = new HashMap<>();
            params.put("ActiveKeyboard", keyboardMode);
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            // Timed, unlike the events sent through logEventWithParams, so its duration runs until
            // an end call names WizardCreated.
            FlurryAgent.logEvent("WizardCreated", params, true);
        }
    }

    public final void logWizardNotification(Context context, String isActivated, String wizardStage) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("ActivationState", isActivated);
            params.put("WizardStage", wizardStage);
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            logEventWithParams(context, "Wizard Notification Shown", params);
        }
    }

    public final void logMessageViewShown(Context context, String msg) {
        Map<String, String> params = new HashMap<>();
        // truncateText turns a null message into an empty string.
        params.put("message", truncateText(msg));
        logEventWithParams(context, "Message view shown", params);
    }

    public final void logRatingDialogShown(Context context, String clicked) {
        Map<String, String> params = new HashMap<>();
        params.put("User clicked", clicked);
        logEventWithParams(context, "Rating dialog shown", params);
    }

    public final void logPackageStatusChange(Context context, String action, String pkg) {
        Map<String, String> params = new HashMap<>();
        // Both removal broadcasts count as an uninstall; any other action, null included, is
        // treated as an install.
        boolean removed = "android.intent.action.PACKAGE_REMOVED".equals(action) || "android.intent.action.PACKAGE_FULLY_REMOVED".equals(action);
        // An uninstall reads Un-Installed after plus the elapsed time since install of pkg, and an
        // install reads Installed with a trailing space. package_change then adds another space
        // and pkg, so an install of pkg reads Installed  pkg with two spaces.
        String postfix = removed ? "Un-Installed after " + AppPreferences.getInstallElapsedText(pkg) : "Installed ";
        if (removed) {
            params.put("package_uninstall", pkg);
        } else {
            params.put("package_install", pkg);
            params.put("package_install_k_age", String.valueOf(pkg) + " " + AppPreferences.getLastTutorialLaunchText());
        }
        params.put("KeyboardInstallAge", AppPreferences.getLastTutorialLaunchText());
        params.put("package_change", String.valueOf(postfix) + " " + pkg);
        logEventWithParams(context, "Package installation status change", params);
    }

    public final void logThemesInstalled(Context context) {
        if (context != null) {
            StringBuilder s = new StringBuilder();
            ArrayList<PackageEntry> themePackages = new ArrayList<>(PackageRegistry.getThemePackages(context)); // a copy: theme indices follow the cached order
            // Sorting works on the copy, so the cached list keeps its order.
            Collections.sort(themePackages, new Comparator<Object>() {
                @Override
                public final int compare(Object x, Object y) {
                    PackageEntry lhs = (PackageEntry) x;
                    PackageEntry rhs = (PackageEntry) y;
                    // Labels compare alphabetically; any pair with a null entry or empty label
                    // compares as equal.
                    return (lhs == null || rhs == null || TextUtils.isEmpty(lhs.label) || TextUtils.isEmpty(rhs.label)) ? 0 : lhs.label.compareTo(rhs.label);
                }
            });
            if (themePackages.size() > 0) {
                Iterator<PackageEntry> it = themePackages.iterator();
                while (it.hasNext()) {
                    PackageEntry packageEntry = it.next();
                    if (packageEntry != null) {
                        // Each theme adds label_V=versionCode and a comma with a space, e.g.
                        // Dark_V=3, so the string ends with a separator; an empty list gives an
                        // empty string.
                        s.append(packageEntry.label).append("_V=").append(packageEntry.versionCode).append(", ");
                    }
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("InstallatedThemes", s.toString());
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            logEventWithParams(context, "Get more themes clicked", params);
        }
    }

    public final void logSearchDone(Context context, String packageName, String fieldName, int fieldId) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("EDITORINFO_packageName", truncateText(packageName));
            // fieldData packs package, field name and id as p=..., fn=..., fieldId=..., writing
            // null for missing parts, then cuts the whole to 250 characters.
            params.put("EDITORINFO_fieldData", truncateText("p=" + (packageName == null ? "null" : packageName) + ", fn=" + (fieldName == null ? "null" : fieldName) + ", fieldId=" + fieldId));
            logEventWithParams(context, "search done from search box", params);
        }
    }

    public final void logSearchBoxOpened(Context context, String packageName, String fieldName, int fieldId) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("EDITORINFO_packageName", truncateText(packageName));
            params.put("EDITORINFO_fieldData", truncateText("p=" + (packageName == null ? "null" : packageName) + ", fn=" + (fieldName == null ? "null" : fieldName) + ", fieldId=" + fieldId));
            // Same parameters as logSearchDone, sent under a different event name.
            logEventWithParams(context, "opened search box", params);
        }
    }

    public final void logGingerClicked(Context context, String packageName, String fieldName, int fieldId) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("EDITORINFO_packageName", truncateText(packageName));
            params.put("EDITORINFO_fieldData", truncateText("p=" + (packageName == null ? "null" : packageName) + ", fn=" + (fieldName == null ? "null" : fieldName) + ", fieldId=" + fieldId));
            // Same parameters as logSearchDone, sent under its own event name.
            logEventWithParams(context, "ginger clicked", params);
        }
    }

    public final void logGingerActionDone(Context context, String packageName, String fieldName, int fieldId, boolean approved) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("EDITORINFO_packageName", truncateText(packageName));
            // The approval flag is added as true or false text next to the same package and field
            // data.
            params.put("gingerApproved", String.valueOf(approved));
            params.put("EDITORINFO_fieldData", truncateText("p=" + (packageName == null ? "null" : packageName) + ", fn=" + (fieldName == null ? "null" : fieldName) + ", fieldId=" + fieldId));
            logEventWithParams(context, "ginger action done", params);
        }
    }

    public final void logMarketUpgrade(Context context, String targetPackage, String refferer, String medium) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            // Each value passes through truncateText, so null arguments become empty strings; the
            // sending app's own package name is added as well.
            params.put("target_package", truncateText(targetPackage));
            params.put("refferer", truncateText(refferer));
            params.put("medium", truncateText(medium));
            params.put("packageName", truncateText(context.getPackageName()));
            logEventWithParams(context, "market_updgrade", params);
        }
    }

    public final void logTextExtractError(Context context, boolean hasParentView, boolean hasEditText) {
        if (context != null) {
            // Starts from the device map and adds whether the parent view and edit text were
            // present.
            Map<String, String> params = buildDeviceInfo(context);
            params.put("hasParentView", String.valueOf(hasParentView));
            params.put("hasEditText", String.valueOf(hasEditText));
            // The framework id of the extract edit text is sent as its number.
            params.put("editTextId", String.valueOf(android.R.id.inputExtractEditText));
            logEventWithParams(context, "Extracted txtview err", params);
        }
    }

    public final void logMainWindowShown(Context context) {
        if (context != null) {
            logEventWithParams(context, "MainWindowShown", (Map<String, String>) null);
        }
    }

    public final void logSwipeError(Context context, String description, String swipedWord, Exception exception) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("swipe error", truncateText(description));
            params.put("swiped chars", truncateText(swipedWord));
            logEventWithParams(context, "Swipe Error", params);
            // Besides the event, the same failure goes to FlurryAgent.onError with the exception,
            // titled Swipe error.
            logErrorEvent(context, "Swipe Error", description, exception, "Swipe error");
        }
    }

    public final void logIronSourceShown(Context context) {
        if (context != null) {
            logEventWithParams(context, "iron_source_btn_showed", (Map<String, String>) null);
        }
    }

    public final void logIronSourceClicked(Context context) {
        if (context != null) {
            logEventWithParams(context, "Iron Source button clicked", (Map<String, String>) null);
        }
    }

    /**
     * Starts a session, counts a page view and opens the timed event Keyboard in use, which
     * endKeyboardInUse closes. The mode comes from InputController when an instance exists;
     * otherwise it stays 0, which modeName names None_.
     */
    public final void logKeyboardInUse(Context context, EditorInfo editorInfo, String activeIsoCode, boolean showSuggestions) {
        if (context != null) {
            startSession(context);
            FlurryAgent.onPageView();
            int keyboardMode = 0;
            InputController keyboardSwitcher = InputController.getInstance();
            if (keyboardSwitcher != null) {
                keyboardMode = keyboardSwitcher.getCurrentMode();
            }
            Map<String, String> params = new HashMap<>();
            // Package and field name are sent raw here, untruncated and possibly null, unlike the
            // fieldData entry.
            params.put("EDITORINFO_packageName", editorInfo != null ? editorInfo.packageName : null);
            params.put("EDITORINFO_fieldName", editorInfo != null ? editorInfo.fieldName : null);
            // A null editorInfo gives no info without touching imeOptions. Otherwise the options
            // are masked with 0x400000ff before imeOptionsName, so action 3 alone names Search,
            // while any value with the 0x40000000 bit set falls outside 0 to 6 and is named
            // Unknown.
            params.put("EDITORINFO_fieldData", truncateText(editorInfo == null ? "no info" : String.valueOf(editorInfo != null && editorInfo.packageName != null ? editorInfo.packageName : "package_unknown") + ", f=" + (editorInfo != null && editorInfo.fieldName != null ? editorInfo.fieldName : "fieldName_unknown") + ", m=" + modeName(keyboardMode) + ", o=" + imeOptionsName(editorInfo.imeOptions & 0x400000ff)));
            params.put("InputLocale", activeIsoCode);
            params.put("ShowSuggestions", String.valueOf(showSuggestions));
            // The raw code is sent followed by true or false, and the pack lookup uses the
            // normalized form of the code.
            params.put("LanguagePackInstalled", String.valueOf(activeIsoCode) + " " + String.valueOf(PackageRegistry.hasLanguagePack(context.getApplicationContext(), LanguageManager.normalizeLanguage(activeIsoCode))));
            // Version and server status are added only once the API layer is initialized, and the
            // version only when getConfig returns a config.
            if (ApiManager.isInitialized()) {
                ClientConfig clientConfig = ApiManager.getConfig();
                if (clientConfig != null) {
                    params.put("AItypeVersion", clientConfig.getAiTypeVersion());
                }
                params.put("CurrentServer", ApiManager.getStatusText().toString());
            }
            FlurryAgent.logEvent("Keyboard in use", params, true);
        }
    }

    /**
     * Names action values 0 to 6, with 1 written as None_; every other value, including ones with
     * flag bits left after masking, is Unknown.
     */
    private static String imeOptionsName(int ime) {
        switch (ime) {
            case 0:
                return "Unspecified";
            case 1:
                return "None_";
            case 2:
                return "Go";
            case 3:
                return "Search";
            case 4:
                return "Send";
            case 5:
                return "Next";
            case 6:
                return "Done";
            default:
                return "Unknown";
        }
    }

    public static void endKeyboardInUse(Context context) {
        if (context != null) {
            FlurryAgent.endTimedEvent("Keyboard in use");
            endSession(context);
        }
    }

    public final void logThemeChanged(Context context, String themeName) {
        if (context != null && themeName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("SelectedTheme", themeName);
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            logEventWithParams(context, "ThemeChanged", params);
        }
    }

    public final void logSimpleEvent(Context context, String eventName) {
        if (context != null) {
            // The event name itself is trimmed and cut to 250 characters before sending.
            logEventWithParams(context, truncateText(eventName), (Map<String, String>) null);
        }
    }

    public static void logErrorReport(Context context, String errorName, String errorMsg, Throwable throwable, String title) {
        if (context != null) {
            // Joins title, error name and message with spaces, cuts the text to 250 characters and
            // passes it with the throwable to FlurryAgent.onError; no session is started for this.
            FlurryAgent.onError(errorName, truncateText(String.valueOf(title) + " " + errorName + " " + errorMsg), throwable);
        }
    }

    public final void logLanguageAdded(Context context, String languages, boolean isAutoSelected) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("All selected languages", truncateText(languages));
            params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
            if (isAutoSelected) {
                logEventWithParams(context, "Auto Language add", params);
            } else {
                logEventWithParams(context, "Manual Language add", params);
            }
        }
    }

    public static void logErrorEvent(Context context, String errorName, String errorMsg, Throwable throwable, String title) {
        if (context != null) {
            // Same body as logErrorReport; logSwipeError uses this one.
            FlurryAgent.onError(errorName, truncateText(String.valueOf(title) + " " + errorName + " " + errorMsg), throwable);
        }
    }

    public final void logImageLoadError(Context context, String errorMsg, Throwable exception, String code) {
        if (context != null) {
            Map<String, String> params = buildDeviceInfo(context);
            // The stack trace is collected only when an exception is given; a null exception
            // yields the text  Null  followed by an empty trace.
            String exceptionString = exception != null && exception.getStackTrace() != null ? Log.getStackTraceString(exception) : "";
            String exceptionInfo = exception != null ? String.valueOf(exception.toString()) + "\n" + exceptionString : " Null " + exceptionString;
            // Every entry is cut to 250 characters, so long stack traces keep only their
            // beginning.
            params.put("ErrDevice", truncateText(String.valueOf(Build.BRAND) + "," + Build.MODEL + ", SDK=" + Build.VERSION.SDK_INT + ", c=" + code + ", msg=" + errorMsg));
            params.put("Error", truncateText(String.valueOf(code) + "  ImageLoadingError  " + errorMsg));
            params.put("Exception", truncateText(exceptionInfo));
            logEventWithParams(context, "UserImage load error", params);
        }
    }

    /**
     * Sends a plain, untimed event; a null map sends the bare name, and a null context sends
     * nothing.
     */
    private void logEventWithParams(Context context, String eventName, Map<String, String> parameters) {
        if (context != null) {
            startSession(context);
            if (parameters == null) {
                FlurryAgent.logEvent(eventName);
            } else {
                FlurryAgent.logEvent(eventName, parameters);
            }
        }
    }

    /**
     * Returns a new mutable map that callers extend with their own entries. The version comes from
     * the ApiManager config when it is initialized, otherwise from the package versionName; if the
     * package is not found, no AItypeVersion entry is added.
     */
    private static Map<String, String> buildDeviceInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("DeviceInfo", truncateText(String.valueOf(Build.BRAND) + ", " + Build.MODEL + " || " + Build.DEVICE + ", " + Build.CPU_ABI));
        params.put("AndroidInfo", truncateText(String.valueOf(Build.VERSION.CODENAME) + " " + Build.VERSION.SDK_INT));
        params.put("InstallationAge", AppPreferences.getLastTutorialLaunchText());
        if (ApiManager.isInitialized()) {
            params.put("AItypeVersion", ApiManager.getConfig().getAiTypeVersion());
        } else {
            try {
                params.put("AItypeVersion", truncateText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return params;
    }

    private static String truncateText(String msg) {
        // Null becomes an empty string, and text is trimmed before the cut, e.g. a 300-character
        // message keeps its first 250 characters after outer spaces are removed.
        String normalized = msg != null ? msg.trim() : "";
        return normalized.length() > 250 ? normalized.substring(0, 250) : normalized;
    }

    private void startSession(Context context) {
        if (context != null) {
            // Event paths call this before sending; the session key comes from
            // PackageRegistry.getProductKey with trackingEnabled.
            FlurryAgent.onStartSession(context, PackageRegistry.getProductKey(context, this.trackingEnabled));
        }
    }

    private static void endSession(Context context) {
        if (context != null) {
            // Called by the end methods and logWizardDestroyed once a timed event has been closed.
            FlurryAgent.onEndSession(context);
        }
    }
}
