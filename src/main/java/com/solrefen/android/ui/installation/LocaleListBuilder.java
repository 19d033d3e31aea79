/*
 * Builds the two sorted locale lists for the installation screen. Locales come from the app's
 * asset locales, marked installed, and from LanguageManager's supported languages, marked listed;
 * both pass through addLocale, which groups them by language and then by lowercase country so
 * duplicates merge. removeBlankCountries then drops a bare language entry when country variants
 * exist, and each locale goes into preferredLocales or otherLocales by whether the saved
 * preferences enable it. getItems flattens both lists under header entries.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.language.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LocaleListBuilder {
    /**
     * Locales parsed from the saved language preferences; isEnabled checks membership with Locale
     * equality.
     */
    private Set<Locale> enabledLocales;
    private List<DetailedLocale> otherLocales;
    private List<DetailedLocale> preferredLocales;
    private Context context;

    public LocaleListBuilder(Context context) {
        this.context = context;
        loadSettings();
    }

    public final void reload() {
        loadSettings();
    }

    /**
     * Rebuilds all state from scratch, so reload after a preference change replaces both lists
     * rather than adding to them.
     */
    private void loadSettings() {
        String[] settings = AppPreferences.getLowerCaseLanguages();

        enabledLocales = new HashSet<Locale>();
        if (settings != null) {
            for (String localeString : settings) {
                enabledLocales.add(parseLocale(localeString));
            }
        }

        preferredLocales = new LinkedList<DetailedLocale>();
        otherLocales = new LinkedList<DetailedLocale>();

        buildLocaleLists();
    }

    private void buildLocaleLists() {
        Map<String, Map<String, DetailedLocale>> languageGroups = new HashMap<String, Map<String, DetailedLocale>>();

        // Add installed locales
        ArrayList<String> localeStrings = new ArrayList<String>(Arrays.asList(context.getAssets().getLocales()));
        for (String localeString : localeStrings) {
            DetailedLocale detailedLocale = addLocale(languageGroups, localeString);
            if (detailedLocale != null) {
                detailedLocale.installed = true;
            }
        }

        // Add downloadable locales
        List<String> downloadable = LanguageManager.getSupportedLanguages();
        for (String language : downloadable) {
            DetailedLocale detailedLocale = addLocale(languageGroups, language);
            if (detailedLocale != null) {
                detailedLocale.listed = true;

                // Mark as installed if any locale of the same language is installed
                Map<String, DetailedLocale> countryGroups = languageGroups.get(detailedLocale.locale.getLanguage());
                // Looks through all country entries of the same language, this one included, so an
                // installed regional variant marks a bare downloadable language as installed too.
                for (DetailedLocale subLocale : countryGroups.values()) {
                    if (subLocale.installed) {
                        detailedLocale.installed = true;
                        break;
                    }
                }
            }
        }

        removeBlankCountries(languageGroups);

        // Arrange locales by enabled/disabled and then by name
        for (Map<String, DetailedLocale> countryGroups : languageGroups.values()) {
            for (DetailedLocale detailedLocale : countryGroups.values()) {
                // Placement depends on enabledLocales, not on the enabled field, so a variant that
                // removeBlankCountries flagged enabled stays in otherLocales while LocaleAdapter
                // still shows it checked.
                if (isEnabled(detailedLocale.locale)) {
                    detailedLocale.enabled = true;
                    preferredLocales.add(detailedLocale);
                } else {
                    otherLocales.add(detailedLocale);
                }
            }
        }

        Collections.sort(preferredLocales);
        Collections.sort(otherLocales);
    }

    // Drops the country-less entry of a language that also has country variants,
    // passing its enabled state on to one of the variants
    private static void removeBlankCountries(Map<String, Map<String, DetailedLocale>> languageGroups) {
        for (Map<String, DetailedLocale> countryGroups : languageGroups.values()) {
            if (countryGroups.containsKey("")) {
                if (countryGroups.size() > 1
                        && !LanguageManager.isSpecialCaseLocale(countryGroups.get("").locale)) {
                    DetailedLocale removed = countryGroups.remove("");
                    if (removed.enabled) {
                        // Which variant receives the flag depends on HashMap iteration order.
                        DetailedLocale first = countryGroups.values().iterator().next();
                        first.enabled = true;
                    }
                }
            }
        }
    }

    /**
     * Returns null, adding nothing, for an empty string or a CJK language. Otherwise builds a
     * DetailedLocale, with language aliases applied, and stores it under its language and
     * lowercase country; if that slot is taken, the existing entry is kept and returned, so the
     * caller's installed or listed flag lands on the single shared entry.
     */
    private DetailedLocale addLocale(
            Map<String, Map<String, DetailedLocale>> languageGroups,
            String localeString) {
        Locale locale = parseLocale(localeString);

        if (localeString.length() == 0) {
            return null;
        }

        String language = locale.getLanguage();
        if (LanguageManager.getCjkLanguages().contains(language.toLowerCase())) {
            return null;
        }

        // An alias changes the language but keeps the country, so entries under the original code
        // and the alias code share one group.
        String aliasCode = (String) LanguageManager.getLanguageAliases().get(locale.getLanguage().toLowerCase());
        if (aliasCode != null) {
            locale = new Locale(aliasCode, locale.getCountry());
        }

        DetailedLocale detailedLocale = new DetailedLocale(locale);
        detailedLocale.hasLayoutInfo = LanguageManager.getPredictionLanguages().contains(locale.getLanguage().toLowerCase());
        if (!detailedLocale.hasLayoutInfo) {
            detailedLocale.hasNote = LanguageManager.getExcludedLanguages().contains(locale.getLanguage().toLowerCase());
        }
        detailedLocale.enabled = isEnabled(locale);

        if (detailedLocale.hasLayoutInfo) {
            boolean hasPack = PackageRegistry.
                    hasLanguagePack(context, detailedLocale.locale.getLanguage());
            detailedLocale.version = hasPack;
        }

        Map<String, DetailedLocale> countryGroups = languageGroups.get(locale.getLanguage());
        if (countryGroups == null) {
            countryGroups = new HashMap<String, DetailedLocale>();
            languageGroups.put(locale.getLanguage().toLowerCase(), countryGroups);
        }

        DetailedLocale existing = countryGroups.get(locale.getCountry().toLowerCase());

        if (existing == null) {
            countryGroups.put(locale.getCountry().toLowerCase(), detailedLocale);
        } else {
            existing.listed = existing.listed || detailedLocale.listed;
            existing.installed = existing.installed || detailedLocale.installed;
            detailedLocale = existing;
        }
        return detailedLocale;
    }

    /**
     * Splits at the first '_' or '-', whichever comes first; replace keeps the string length, so
     * the index is valid in the original. For example "pt-br" gives language "pt" and country
     * "br", which Locale stores as pt_BR. A separator at index 0 is not treated as one, and the
     * whole string becomes the language.
     */
    private static Locale parseLocale(String localeString) {
        String lang;
        String country = null;

        int separatorPos = localeString.replace("-", "_").indexOf("_");
        if (separatorPos > 0) {
            lang = localeString.substring(0, separatorPos);
            country = localeString.substring(separatorPos + 1);
        } else {
            lang = localeString;
        }

        Locale locale;
        if (country != null) {
            locale = new Locale(lang, country);
        } else {
            locale = new Locale(lang);
        }
        return locale;
    }

    /**
     * Builds a new list on each call: an enabled header and the preferred locales only if there
     * are any, then always an other header followed by the remaining locales.
     */
    public final List<DetailedLocale> getItems() {
        LinkedList<DetailedLocale> items = new LinkedList<DetailedLocale>();

        if (preferredLocales.size() > 0) {
            items.add(items.size(), new LocaleHeader(StringIds.enabledHeader));
            items.addAll(items.size(), preferredLocales);
        }

        items.add(items.size(), new LocaleHeader(StringIds.otherHeader));
        for (int i = 0; i < otherLocales.size(); i++) {
            DetailedLocale locale = otherLocales.get(i);
            // DetailedLocale does not override equals, so this skips only the very same object
            // already in the list.
            if (!items.contains(locale)) {
                items.add(locale);
            }
        }

        return items;
    }

    private boolean isEnabled(Locale locale) {
        return enabledLocales.contains(locale);
    }

    /**
     * Rows of language, lowercase country and layout label; an empty country matches locales that
     * have none.
     */
    public static final String[][] layoutTable = new String[][] {
        {"fr", "", "AZERTY ('M' on the 3rd row)"},
        {"fr", "ca", "Canada (QUERTY)"},
        {"fr", "ch", "Suisse (QWERTZ)"},
        {"fr", "kz", "AZERTY ('M' on the 2nd row)"},
        {"fr", "lu", "Luxembourg (QWERTZ)"},
        {"es", "kz", "QWERTY (no '\u00F1' on the 2nd row)"},
        {"ru", "pt", "Phonetic Layout"},
        {"vi", "kz", "Extended Layout"},
        {"bg", "kz", "BDS Layout"},
        {"en", "kz", "Only english characters"},
        {"sr", "", "Serbia Latin"},
        {"sr", "sr", "Serbia Cyrillic"},
    };

    /**
     * The first table row matching the locale's lowercase language and country wins. Otherwise the
     * country is named in the locale's own language, with the default-locale name added in
     * parentheses when it differs, e.g. fr_BE gives "Belgique (Belgium)" under an English default;
     * a locale with no country yields an empty string.
     */
    public static String getLayoutName(DetailedLocale detailedLocale) {
        String country = null;
        for (String[] layout : layoutTable) {
            if (layout[0].equals(detailedLocale.locale.getLanguage().toLowerCase())
                    && layout[1].equals(detailedLocale.locale.getCountry().toLowerCase())) {
                country = layout[2];
                break;
            }
        }
        if (country == null) {
            country = detailedLocale.locale.getDisplayCountry(detailedLocale.locale);
            String englishCountry = detailedLocale.locale.getDisplayCountry();
            if (englishCountry.length() != 0 && !country.equals(englishCountry)) {
                country = String.format("%s (%s)", country, englishCountry);
            }
        }
        return country;
   }
}
