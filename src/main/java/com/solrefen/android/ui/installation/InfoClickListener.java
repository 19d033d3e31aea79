/*
 * Handles the info button of a locale row: logs the language code, then asks AppIntents to open a
 * localized search for the row's locale, using the context of the clicked view.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solrefen.android.AppIntents;

final class InfoClickListener implements View.OnClickListener {
    final LocaleAdapter adapter;
    private final DetailedLocale item;

    /* package */InfoClickListener(LocaleAdapter adapter, DetailedLocale item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        Log.i("Lang", "lang is: " + item.locale.getLanguage());
        AppIntents.openLocalizedSearch(context, item.locale);
    }
}
