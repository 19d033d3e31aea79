/*
 * Tracks which related packages share this app's user id and answers lookups about them. refresh
 * scans the shared-uid packages into allPackages, then picks activePackage and appends promo
 * editions by comparing this app's own package name against the paid and free edition lists that
 * the scan just rebuilt. The lookups for language packs, themes and installed packages fill
 * allPackages lazily with a scan that skips most notifications. The language pack list persists
 * across scans, so additions, upgrades and removals can be detected and reported to the input
 * method held weakly in imeRef.
 */
package com.solrefen.android.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.PromoMessage;
import com.android.inputmethod.latin.LatinIME;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PackageRegistry {

    /**
     * Guards only the body of refresh; the lazy scans in the lookup methods run without taking it.
     */
    private static final Object lock = new Object();

    /**
     * Every kept package from the last scan, this app excluded; null until the first scan, which
     * is what the lookups test to decide whether to scan.
     */
    private static ArrayList<PackageEntry> allPackages;
    /**
     * Built from allPackages on the first getThemePackages call and then reused; init clears it so
     * the next call rebuilds it.
     */
    private static ArrayList<PackageEntry> themePackages;
    private static ArrayList<PackageEntry> tempPackages;
    /**
     * Survives across scans, unlike the per-scan lists, so each scan can compare against it to
     * spot new, upgraded or removed language packs.
     */
    private static ArrayList<PackageEntry> languagePackages = new ArrayList<PackageEntry>();
    /**
     * These two lists are replaced by every scan; refresh reads them right after scanning, so it
     * must scan before reading them.
     */
    private static ArrayList<PackageEntry> aitypePackages;
    private static ArrayList<PackageEntry> paidPackages;
    /**
     * Promo messages that refresh adds for each matching pair of editions; emptied at the start of
     * each scan.
     */
    private static ArrayList<PromoMessage> installedEditions;
    /**
     * Other edition picked by refresh; when several match, the last one in scan order wins because
     * each match overwrites it.
     */
    private static PackageEntry activePackage;

    /**
     * Last scanned package whose lowercased name contains emoji; kept between scans so a version
     * change can be noticed.
     */
    private static PackageEntry emojiPackage;

    /**
     * Held weakly so the registry does not keep the input method alive; every use checks both the
     * reference and its target for null.
     */
    private static WeakReference<LatinIME> imeRef;

    /**
     * Cached result of isPaidBuild despite the name: true means a paid build, and null means not
     * yet decided or not cacheable.
     */
    private static Boolean cachedFreeFlag;

    private static boolean overrideFlag;

    /**
     * Must be called with the running input method before scans can notify it; clearing the theme
     * cache afterwards makes the next getThemePackages call use the fresh scan.
     */
    public static void init(LatinIME ime) {
        imeRef = new WeakReference<LatinIME>(ime);
        refresh(ime);
        themePackages = null;
        tempPackages = null;
    }

    /**
     * Runs a full scan with emoji refresh on, then picks the active package. For instance, in the
     * free phone edition with both paid editions installed, each paid match adds a message and
     * overwrites activePackage, so the one scanned last ends up active.
     */
    private static void refresh(Context c) {
        String myName = c.getPackageName();
        synchronized (lock) {
            // Cleared first so that when no edition pair matches, callers see null rather than the
            // previous choice.
            activePackage = null;
            // Must precede the checks below: the scan is what replaces paidPackages,
            // aitypePackages and installedEditions, which are null before the first scan.
            allPackages = scanPackages(c, myName, true);

            if (paidPackages.size() > 0) {
                if (myName.equals("com.solrefen.android")) {
                    for (PackageEntry p : paidPackages) {
                        if (p.packageName.equals("com.solrefen.android.tablet.p")) {
                            installedEditions.add(PromoMessage.FREE_PHONE_AND_PAID_TABLET_INSTALLED);
                            activePackage = p;
                        }
                        else if (p.packageName.equals("com.solrefen.android.p")) {
                            installedEditions.add(PromoMessage.FREE_PHONE_AND_PAID_PHONE_INSTALLED);
                            activePackage = p;
                        }
                    }
                }
                else if (myName.equals("com.solrefen.android.tablet")) {
                    for (PackageEntry p : paidPackages) {
                        if (p.packageName.equals("com.solrefen.android.tablet.p")) {
                            installedEditions.add(PromoMessage.FREE_TABLET_AND_PAID_TABLET_INSTALLED);
                            activePackage = p;
                        }
                    }
                }
                else if (myName.equals("com.solrefen.android.p")) {
                    for (PackageEntry p : paidPackages) {
                        if (p.packageName.equals("com.solrefen.android.tablet.p")) {
                            installedEditions.add(PromoMessage.PAID_PHONE_AND_PAID_TABLET_INSTALLED);
                            activePackage = p;
                        }
                    }
                }
            }

            // Checked after the paid list, so in a paid build a matching free edition overwrites
            // any choice made above.
            if (aitypePackages.size() > 0) {
                if (myName.equals("com.solrefen.android.p")) {
                    for (PackageEntry p : aitypePackages) {
                        if (p.packageName.equals("com.solrefen.android")) {
                            installedEditions.add(PromoMessage.FREE_PHONE_AND_PAID_PHONE_INSTALLED);
                            activePackage = p;
                        }
                    }
                }
                else if (myName.equals("com.solrefen.android.tablet.p")) {
                    for (PackageEntry p : aitypePackages) {
                        if (p.packageName.equals("com.solrefen.android.tablet")) {
                            installedEditions.add(PromoMessage.FREE_TABLET_AND_PAID_TABLET_INSTALLED);
                            activePackage = p;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists every package sharing this app's user id, keeps the family's packages, rebuilds the
     * per-scan edition lists, and updates emoji and language-pack state. With refreshEmoji false
     * it does not clear a vanished emoji package or send the language-change notification, but a
     * changed emoji version is still reported.
     */
    @SuppressLint("DefaultLocale")
    private static ArrayList<PackageEntry> scanPackages(Context c, String me, boolean refreshEmoji) {
        boolean changes = false;
        Log.i("b", "b");
        ArrayList<PackageEntry> lang = new ArrayList<>();

        int uid = c.getApplicationInfo().uid;
        // Packages sharing the user id, this app included; a name that cannot be resolved below is
        // logged and skipped.
        String[] uidpkgs = c.getPackageManager().getPackagesForUid(uid);
        ArrayList<PackageEntry> ret = new ArrayList<PackageEntry>(uidpkgs.length);
        List<PackageInfo> infos = new ArrayList<PackageInfo>(uidpkgs.length);

        for (String packageName : uidpkgs) {
            try {
                infos.add(c.getPackageManager().getPackageInfo(packageName, 0));
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Fresh lists each scan, so an edition uninstalled since the last scan drops out.
        installedEditions = new ArrayList<PromoMessage>();
        aitypePackages = new ArrayList<PackageEntry>();
        paidPackages = new ArrayList<PackageEntry>();

        boolean foundEmoji = false;
        boolean foundLang = false;
        for (int i = 0; i < infos.size(); i++) {
            PackageInfo pi = infos.get(i);

            // Only packs whose name contains "celltick" and this family's editions and packs
            // (com.solrefen.android...) are kept, and this app itself is always excluded.
            if (!(pi.packageName.contains("celltick") || pi.packageName.startsWith("com.solrefen.android")) || pi.packageName.equals(me)) continue;

            final PackageEntry entry = new PackageEntry();
            entry.label = pi.applicationInfo.loadLabel(c.getPackageManager()).toString();
            entry.packageName = pi.packageName;
            entry.versionName = pi.versionName;
            entry.versionCode = pi.versionCode;
            ret.add(entry);

            // lang collects the packs seen in this scan only; languagePackages is the running list
            // it is compared against after the loop.
            if (entry.packageName.startsWith("com.celltick.android.lang")) {
                lang.add(entry);
                // A pack seen before at the same version is no change.
                if (!languagePackages.contains(entry)) {
                    languagePackages.add(entry);
                    foundLang = true;
                }
            }

            // A package goes into at most one of these two lists, by exact name.
            if (entry.packageName.equals("com.solrefen.android.p") || entry.packageName.equals("com.solrefen.android.tablet.p")) {
                paidPackages.add(entry);
            }

            else if (entry.packageName.equals("com.solrefen.android") || entry.packageName.equals("com.solrefen.android.tablet")) {
                aitypePackages.add(entry);
            }

            if (entry.packageName.toLowerCase().contains("emoji")) {
                // Turns the emoji preference on only when no emoji package is currently known and
                // the preference is off.
                if (emojiPackage == null && !AppPreferences.isSwitchedEmojiOn()) {
                    AppPreferences.enableEmoji();
                }
                if (imeRef != null) {
                    LatinIME ime = imeRef.get();
                    // Reported only when an already known emoji package changes versionCode; the
                    // first sighting after emojiPackage was null is not reported.
                    if (ime != null && emojiPackage != null && emojiPackage.versionCode != entry.versionCode) {
                        ime.onEmojiPackageChanged();
                    }

                }
                // When several emoji-named packages exist, the last one scanned is kept.
                emojiPackage = entry;
                foundEmoji = true;
            }
        }

        // An emoji package that disappeared is cleared, then reported, but only on the refresh path.
        // Lazy lookups pass refreshEmoji false and leave it alone.
        if (!foundEmoji && emojiPackage != null && refreshEmoji) {
            emojiPackage = null;
            if (imeRef != null) {
                LatinIME ime = imeRef.get();
                if (ime != null) {
                    ime.onEmojiPackageChanged();
                }
            }
        }

        // Because equals includes the version, an upgraded pack is first added as a new entry,
        // making the sizes differ. Example: running list {pack v1}, scan finds pack v2; v2 is
        // added, the list holds two entries against one found, and v1 is pruned here, leaving
        // {pack v2} with changes set.
        if (lang.size() != languagePackages.size()) {
            changes = true;
            ArrayList<PackageEntry> toRemove = new ArrayList<>();
            for (int i = 0; i < languagePackages.size(); i++) {
                if (!lang.contains(languagePackages.get(i))) {
                    toRemove.add(languagePackages.get(i));
                }
            }
            languagePackages.removeAll(toRemove);
        }
        else if (foundLang) {
            changes = true;
        }
        // Only the refresh path tells the input method; lazy scans update the list silently.
        if (refreshEmoji && changes && imeRef != null) {
            LatinIME ime = imeRef.get();
            if (ime != null) {
                ime.onLanguagePackagesChanged();
            }
        }
        return ret;
    }

    /**
     * Codes starting with en count as available without a pack. Otherwise the code must match the
     * pack package suffix exactly and case-sensitively, so a region-qualified code needs its own
     * pack; the legacy Java code iw is looked up as he.
     */
    public static boolean hasLanguagePack(Context c, String lang) {
        if (lang.startsWith("en")) return true;
        // Lazy scan, run without the lock and with refreshEmoji false, only when nothing has been
        // scanned yet.
        if (allPackages == null) {
            allPackages = scanPackages(c, c.getPackageName(), false);
        }
        if (languagePackages.size() == 0) return false;

        if (lang.equalsIgnoreCase("iw")) {
            for (PackageEntry e : languagePackages) {
                if (e.packageName.equals("com.celltick.android.lang." + "he")) {
                    return true;
                }
            }
            return false;
        }
        for (PackageEntry e : languagePackages) {
            if (e.packageName.equals("com.celltick.android.lang." + lang)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Theme packages are those whose name contains theme; the list is built once from allPackages
     * and kept until init clears it, so later refreshes do not change it.
     */
    public static ArrayList<PackageEntry> getThemePackages(Context c) {
        if (allPackages == null) {
            allPackages = scanPackages(c, c.getPackageName(), false);
        }
        if (themePackages == null) {
            themePackages = new ArrayList<PackageEntry>();
            for (PackageEntry e : allPackages) {
                if (e.packageName.contains("theme")) {
                    themePackages.add(e);
                }
            }
        }
        return themePackages;
    }

    /**
     * Same lookup as hasLanguagePack but returns the pack's versionName, or an empty string for en
     * codes, no packs, or no match.
     */
    public static String getLanguageVersion(Context c, String lang) {
        if (lang.startsWith("en")) return "";
        if (allPackages == null) {
            allPackages = scanPackages(c, c.getPackageName(), false);
        }
        if (languagePackages.size() == 0) return "";

        if (lang.equalsIgnoreCase("iw")) {
            for (PackageEntry e : languagePackages) {
                if (e.packageName.equals("com.celltick.android.lang." + "he")) {
                    return e.versionName;
                }
            }
            return "";
        }
        for (PackageEntry e : languagePackages) {
            if (e.packageName.equals("com.celltick.android.lang." + lang)) {
                return e.versionName;
            }
        }
        return "";
    }

    /**
     * Whatever the latest scan left; null before any scan, after reset, or after a refreshing scan
     * that found none.
     */
    public static PackageEntry getEmojiPackage() {
        return emojiPackage;
    }

    public static boolean isAmazonBuild(Context c) {
        return c.getPackageName().equals("com.solrefen.android.amazon.p");
    }

    /**
     * Chooses a key from this app's package name; the branches are tried in order and the first
     * match wins, so the forced-free flags take precedence over every name check, and the variant
     * checks from GraphicKeyboardUtils are reached only for names not listed above them.
     * alwaysNonZero skips all of that and returns the forced-free branch's default key.
     */
    public static String getProductKey(Context c, boolean alwaysNonZero) {
        if (alwaysNonZero) {
            return "API_KEY_PLACEHOLDER_1";
        }
        String packageName = c.getPackageName();
        // The static flag on LatinIME is consulted only once init has set imeRef.
        if (overrideFlag || (imeRef != null && LatinIME.forceFreeEdition)) {
            if (isAmazonBuild(c)) {
                return "API_KEY_PLACEHOLDER_7";
            }
            else {
                return "API_KEY_PLACEHOLDER_1";
            }
        }
        if (packageName.equals("com.solrefen.android.tablet"))
        {
            return "API_KEY_PLACEHOLDER_2";
        }
        else if (packageName.equals("com.solrefen.android.tablet.p")) {
            return "API_KEY_PLACEHOLDER_3";
        }
        else if (packageName.equals("com.solrefen.android.avanquest")) {
            return "API_KEY_PLACEHOLDER_4";
        }
        else if (packageName.equals("com.solrefen.android")) {
            return "API_KEY_PLACEHOLDER_5";
        }
        else if (packageName.equals("com.solrefen.android.p")) {
            return "API_KEY_PLACEHOLDER_6";
        }
        else if (isAmazonBuild(c)) {
            return "API_KEY_PLACEHOLDER_7";
        }
        else if (GraphicKeyboardUtils.isPaidVariant(c)) {
            return "API_KEY_PLACEHOLDER_8";
        }
        else if (GraphicKeyboardUtils.isFreeVariant(c)) {
            return "API_KEY_PLACEHOLDER_9";
        }
        else if (packageName.equals("com.solrefen.android.mobiro")) {
            return "API_KEY_PLACEHOLDER_10";
        }
        else if (packageName.equals("com.solrefen.android")) {
            return "API_KEY_PLACEHOLDER_5";
        }
        else if (packageName.equals("com.solrefen.android.bb")) {
            return "API_KEY_PLACEHOLDER_11";
        }
        else if (packageName.equals("com.celltick.startkeyboard")) {
            return "API_KEY_PLACEHOLDER_12";
        }
        else {
            return "API_KEY_PLACEHOLDER_13";
        }
    }

    /**
     * Returns the choice from the latest refresh without rescanning; null before any refresh.
     */
    public static PackageEntry getActivePackage() {
        return activePackage;
    }

    /**
     * Rescans under the lock, with notifications, then returns the new choice.
     */
    public static PackageEntry refreshActivePackage(Context context) {
        refresh(context);
        return activePackage;
    }

    /**
     * Drops the input method and the emoji package; the next scan that finds an emoji package
     * treats it as a first sighting, may re-enable the preference and reports no version change.
     */
    public static void reset() {
        imeRef = null;
        emojiPackage = null;
    }

    /**
     * Searches only the packages the scan keeps, so this app's own package and unrelated packages
     * give false. An empty list triggers a full refresh on every call, including its
     * notifications.
     */
    public static boolean isPackageInstalled(Context c, String packageName) {
        // test if this package is installed
        if (allPackages == null || allPackages.size() == 0) {
            refresh(c);
        }

        for (PackageEntry e : allPackages) {
            if (e != null) {
                if (e.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides from the package name in ordered branches and caches the answer in cachedFreeFlag;
     * once cached, neither the override flags nor the name are looked at again. The free tablet
     * name and an unmatched name return false without caching, so those builds re-evaluate on
     * every call.
     */
    public static boolean isPaidBuild(Context c) {
        if (cachedFreeFlag != null)
            return cachedFreeFlag.booleanValue();
        String packageName = c.getPackageName();
        // A forced free edition is cached as not paid.
        if (overrideFlag || (imeRef != null && LatinIME.forceFreeEdition)) {
            return (cachedFreeFlag = Boolean.valueOf(false)).booleanValue();
        }
        if (packageName.equals("com.solrefen.android"))
        {
            return (cachedFreeFlag = Boolean.valueOf(false)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.p")) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.tablet")) {
            cachedFreeFlag = null;
            return false;
        }
        else if (packageName.equals("com.solrefen.android.tablet.p")) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.avanquest")) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.amazon.p")) {
            return (cachedFreeFlag = Boolean.valueOf(false)).booleanValue();
        }
        else if (GraphicKeyboardUtils.isPaidVariant(c)) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        else if (GraphicKeyboardUtils.isFreeVariant(c)) {
            return (cachedFreeFlag = Boolean.valueOf(false)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.mobiro")) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        else if (packageName.equals("com.solrefen.android.bb")) {
            return (cachedFreeFlag = Boolean.valueOf(true)).booleanValue();
        }
        return false;
    }
}
