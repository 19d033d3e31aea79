/*
 * Section title entry: no locale, only the string resource id of its title.
 */
package com.solrefen.android.ui.installation;

public final class LocaleHeader extends DetailedLocale {
    public int titleResId;

    public LocaleHeader(int titleResId) {
        super(null);
        this.titleResId = titleResId;
    }
}
