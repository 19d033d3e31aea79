/*
 * Keeps LocaleAdapter's shared checkedLocales list in step with one row's checkbox, adding the
 * row's locale when checked and removing it when unchecked.
 */
package com.solrefen.android.ui.installation;

import android.widget.CompoundButton;

import java.util.Locale;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LocaleAdapter adapter;
    final Locale locale;

    /* package */CheckChangeListener(LocaleAdapter adapter, DetailedLocale item) {
        this.adapter = adapter;
        this.locale = item.locale;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The contains check stops a locale from being listed twice when the box is set
            // checked again.
            if (!adapter.checkedLocales.contains(locale)) {
                adapter.checkedLocales.add(locale);
            }
        } else {
            adapter.checkedLocales.remove(locale);
        }
    }
}
