/*
 * Watches for packages being added, installed or removed while tied to a LatinIME instance. It
 * reacts only when the package name contains one of two fixed name fragments. For such a package
 * it logs the change, passes it to the preferences, and re-initialises the package registry. It
 * then tells the IME about emoji package changes and resets the keyboard layout when a theme
 * package changes. The constructor registers the receiver on the IME, and clearIme detaches it so
 * later broadcasts are ignored.
 */
package com.solrefen.android.client;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.LatinIME;

import java.util.Locale;

public class AItypePackageChangeReciver extends BroadcastReceiver {
    /**
     * Set to null by clearIme; onReceive checks for null first, so broadcasts arriving after
     * clearing do nothing.
     */
    private LatinIME latinIME;

    @TargetApi(14)
    public AItypePackageChangeReciver(LatinIME latinIME) {
        this.latinIME = latinIME;
        IntentFilter packageRemoved = new IntentFilter();
        packageRemoved.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageRemoved.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageRemoved.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The fully-removed action is only added on API 14 and above, matching the constructor's
        // target level.
        if (ApiLevel.isIceCreamSandwichOrHigher()) {
            packageRemoved.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        }
        // Package broadcasts carry a "package:" data URI, so a filter without this scheme would
        // match none of them.
        packageRemoved.addDataScheme("package");
        // Registration happens here, so building an instance is enough to start receiving
        // broadcasts.
        latinIME.registerReceiver(this, packageRemoved);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (latinIME != null && intent != null && intent.getAction() != null && intent.getDataString() != null) {
            // data string has the form "package:<name>"
            if (intent.getDataString().length() > 8 && intent.getDataString().startsWith("package")) {
                // Skips the 8 characters of "package:", so "package:com.solrefen.android.theme.x"
                // gives "com.solrefen.android.theme.x".
                String packageName = intent.getDataString().substring(8);
                // The name must be non-empty and contain one of the two fragments; other apps'
                // changes are ignored.
                if (!TextUtils.isEmpty(packageName) &&
                        (packageName.contains("com.solrefen.android") || packageName.contains("celltick"))) {
                    // Logged before the stored install time of a removed package goes with it.
                    FlurryTracker.getInstance().logPackageStatusChange(latinIME,intent.getAction(),intent.getDataString());
                    AppPreferences.onPackageChanged(intent.getAction(), intent.getDataString());
                    // Re-initialised on every matching change, after the preferences have been
                    // updated.
                    PackageRegistry.init(latinIME);
                    // Lower-casing with a fixed English locale lets names such as "...Emoji..."
                    // match regardless of the device locale.
                    if (packageName.toLowerCase(Locale.ENGLISH).contains("emoji")) {
                        latinIME.onEmojiPackageChanged();
                    }
                    if (packageName.startsWith("com.solrefen.android.theme")) {
                        // The stored keyboard layout is set to the index ThemeInflater reports for
                        // this theme package.
                        int index = ThemeInflater.indexOfTheme(latinIME, packageName);
                        AppPreferences.setKeyboardLayout(index, false);
                    }
                }
            }
        }
    }

    public final void clearIme() {
        this.latinIME = null;
    }
}
