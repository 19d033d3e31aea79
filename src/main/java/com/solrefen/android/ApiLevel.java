/*
 * Reads the platform level into SDK once, when the class loads, and compares it with
 * Build.VERSION_CODES thresholds. Most methods are aliases of a few checks, and isOldApi is the
 * negation of the Honeycomb check. isTablet instead reads the screen-size bits of the system
 * configuration.
 */
package com.solrefen.android;

import android.os.Build;

import java.util.Locale;

/** Platform level checks and the locale used when none is given. */
public final class ApiLevel {
    /**
     * Language only, with no country; StringNormalizer falls back to it when no language is
     * selected.
     */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    public static final Locale defaultLocale = DEFAULT_LOCALE;
    private static final int SDK = Build.VERSION.SDK_INT;

    private ApiLevel() {
    }

    public static boolean isFroyoOrLater() { return SDK >= Build.VERSION_CODES.FROYO; }
    public static boolean isFroyoOrHigher() { return isFroyoOrLater(); }
    public static boolean isBackupSupported() { return isFroyoOrLater(); }
    public static boolean isHoneycombOrLater() { return SDK >= Build.VERSION_CODES.HONEYCOMB; }
    public static boolean isHoneycombOrAbove() { return isHoneycombOrLater(); }
    public static boolean isHoneycombOrHigher() { return isHoneycombOrLater(); }
    public static boolean isNewApi() { return isHoneycombOrLater(); }
    public static boolean isOldApi() { return !isHoneycombOrLater(); }
    public static boolean isAtLeastHoneycombMr2() { return SDK >= Build.VERSION_CODES.HONEYCOMB_MR2; }
    public static boolean isApi14OrAbove() { return SDK >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; }
    public static boolean isIceCreamSandwichOrHigher() { return isApi14OrAbove(); }
    public static boolean isJellyBeanOrHigher() { return SDK >= Build.VERSION_CODES.JELLY_BEAN; }
    public static boolean isJellyBeanMr1OrLater() { return SDK >= Build.VERSION_CODES.JELLY_BEAN_MR1; }
    public static boolean isKitKatOrAbove() { return SDK >= Build.VERSION_CODES.KITKAT; }
    /** getExternalFilesDir needs no storage permission from KitKat on. */
    public static boolean prefersAppExternalFilesDir() { return isKitKatOrAbove(); }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet() {
        // Resources.getSystem gives the system configuration, not one a Context has overridden.
        // Masking keeps only the size bits, so LARGE and XLARGE count as tablets, while SMALL,
        // NORMAL and an undefined size of 0 do not.
        return (android.content.res.Resources.getSystem().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
