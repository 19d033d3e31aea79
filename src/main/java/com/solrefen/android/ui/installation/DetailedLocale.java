/*
 * Holds one locale plus the flags that LocaleListBuilder sets and LocaleAdapter reads to draw its
 * row; instances sort by the locale's name in its own language, and LocaleHeader reuses the type
 * with a null locale.
 */
package com.solrefen.android.ui.installation;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

public class DetailedLocale implements Comparable {
    public Locale locale;
    public boolean installed;
    public boolean listed;
    public boolean hasLayoutInfo;
    public boolean version;
    public boolean hasNote;
    public boolean enabled;
    private String description;

    /**
     * Shared by all comparisons; Collator.getInstance() collates by the rules of the default
     * locale at class load.
     */
    static Collator collator = Collator.getInstance();

    public DetailedLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public int compareTo(Object another) {
        // A null locale on this side sorts first and one on the other side sorts after, so header
        // entries go to the front of a sort.
        return locale == null ? -1 : ((DetailedLocale) another).locale == null ? 1 : collator
                .compare(locale.getDisplayName(locale),
                        ((DetailedLocale) another).locale
                                .getDisplayName(((DetailedLocale) another).locale));
    }

    @Override
    public String toString() {
        // The text is built on the first call and cached, so later changes to locale are not
        // reflected.
        if (description == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("DetailedLocale [");
            builder.append("locale= ").append(locale);
            if (!TextUtils.isEmpty(locale.getDisplayCountry()))
                builder.append(", ").append(locale.getDisplayCountry());
            if (!TextUtils.isEmpty(locale.getDisplayLanguage()))
                builder.append(", ").append(locale.getDisplayLanguage());
            if (!TextUtils.isEmpty(locale.getDisplayName()))
                builder.append(", ").append(locale.getDisplayName());
            builder.append("]");
            description = builder.toString();
        }
        return description;
    }

}
