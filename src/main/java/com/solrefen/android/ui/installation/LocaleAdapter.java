/*
 * List adapter for the locale chooser, fed the items from LocaleListBuilder.getItems. Header
 * entries get a freshly inflated title row; every other entry binds a recycled row through
 * ViewHolder, showing its language name, layout subtitle, a note summary, an optional info button
 * and a checkbox. checkedLocales starts as the locales whose enabled flag is set and is then
 * changed by each row's CheckChangeListener; getCheckedLocales hands out that same live list.
 * Filtering is a case-insensitive substring search over the locale's display names.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.ui.controls.callbacks.FilterableAdapter;
import com.solrefen.hangul.SupportedLanguages;
import com.solrefen.language.LanguageManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LocaleAdapter extends FilterableAdapter {
    /**
     * Package-visible so CheckChangeListener can edit it directly; holds each checked locale at
     * most once as long as additions go through that listener.
     */
    final List<Locale> checkedLocales = new LinkedList<Locale>();
    private final int rowLayoutId;
    @SuppressWarnings("unused")
    private final Typeface boldTypeface;
    private final int headerColor;
    private final Context context;
    private LayoutInflater inflater;
    @SuppressWarnings("unused")
    private final int selectedIndex = -1;
    private final StringBuilder descriptionBuilder;
    private boolean amazonBuild;

    public LocaleAdapter(Context context, int rowLayoutId, List<DetailedLocale> items) {
        super(context, rowLayoutId, items);
        inflater = LayoutInflater.from(context);
        this.rowLayoutId = rowLayoutId;
        this.context = context;
        descriptionBuilder = new StringBuilder();

        this.boldTypeface = Typeface.DEFAULT_BOLD;
        amazonBuild = PackageRegistry.isAmazonBuild(this.context);

        // Seeds the checked set from the enabled flags, including a flag that LocaleListBuilder
        // moved onto a country variant.
        for (int i = 0; i < items.size(); i++) {
            DetailedLocale detailedLocale = items.get(i);
            if (detailedLocale.enabled) {
                checkedLocales.add(detailedLocale.locale);
            }
        }



        headerColor = this.context.getResources().getColor(ColorRes.headerBackground);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        final DetailedLocale item = (DetailedLocale) getItem(position);

        // Header views are inflated on every call and carry no ViewHolder tag, so when one comes
        // back as convertView the tag check below inflates a fresh row instead.
        if (item instanceof LocaleHeader) {

            TextView header = (TextView) inflater.inflate(LayoutIds.localeHeaderRow, parent, false);
            header.setBackgroundColor(headerColor);
            header.setText(((LocaleHeader) item).titleResId);

            return header;
        }

        ViewHolder viewHolder;
        if (v == null || v.getTag() == null) {
            v = inflater.inflate(rowLayoutId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) v.findViewById(ViewIds.localeTitle);
            viewHolder.subtitle = (TextView) v.findViewById(ViewIds.localeSubtitle);
            viewHolder.summary = (TextView) v.findViewById(ViewIds.localeSummary);
            viewHolder.infoButton = (ImageButton) v.findViewById(ViewIds.localeInfoButton);
            viewHolder.checkBox = (CheckBox) v.findViewById(ViewIds.localeCheckBox);
            viewHolder.row = v.findViewById(ViewIds.localeRow);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Rows are recycled, so every state that a previous item may have changed is reset before
        // binding.
        viewHolder.subtitle.setVisibility(View.GONE);
        viewHolder.summary.setVisibility(View.GONE);
        v.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.infoButton.setVisibility(View.INVISIBLE);
        viewHolder.checkBox.setVisibility(View.VISIBLE);


        viewHolder.title.setTextColor(Color.BLACK);
        viewHolder.title.setText(item.locale.getDisplayLanguage(item.locale));


        // The new listener must be attached before setChecked: setChecked can fire the listener,
        // and with the old one still attached it would add or remove the previous item's locale.
        // The new one only re-applies the current state, which changes nothing.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, item));

        viewHolder.checkBox.setChecked(checkedLocales.contains(item.locale));

        // An empty subtitle, such as for a locale without a country and without a layoutTable row,
        // is hidden by the check below.
        viewHolder.subtitle.setText(LocaleListBuilder.getLayoutName(item));

        // The builder is shared by all rows and cleared here for each one.
        descriptionBuilder.setLength(0);

        // English always gets its own note; otherwise a note with the pack version shows only when
        // a language pack was found for the locale.
        if ("en".equals(item.locale.getLanguage())) {
            descriptionBuilder.append(context.getResources().getString(StringIds.englishNote));
        } else if (item.version) {
            descriptionBuilder.append(context.getResources().getString(StringIds.localVersionNote))
                    .append(" (version: ")
                    .append(PackageRegistry.getLanguageVersion(context, item.locale.getLanguage()))
                    .append(")");
        }

        if (TextUtils.isEmpty(viewHolder.subtitle.getText())) {
            viewHolder.subtitle.setVisibility(View.GONE);
        } else {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(descriptionBuilder)) {
            viewHolder.summary.setVisibility(View.GONE);
        } else {
            viewHolder.summary.setVisibility(View.VISIBLE);
        }
        viewHolder.summary.setText(descriptionBuilder);

        // The info button stays hidden for locales with an installed pack and for languages that
        // SupportedLanguages does not accept after normalization.
        if (item.hasLayoutInfo) {

            if (!item.version) {

                String normalizedLang = LanguageManager.normalizeLanguage(item.locale.getLanguage());
                if (SupportedLanguages.isSupportedLanguage(normalizedLang)) {
                    final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getAdapterContext().getString(StringIds.lookupUrlPrefix) + normalizedLang));
                    viewHolder.infoButton.setVisibility(View.VISIBLE);

                    viewHolder.infoButton.setOnClickListener(new InfoClickListener(this, item));
                } else
                    viewHolder.infoButton.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.row.setVisibility(View.VISIBLE);
        viewHolder.row.setBackgroundColor(Color.GRAY);

        return v;
    }

    /**
     * An empty filter matches everything; with a non-empty filter a null item or locale never
     * matches. Otherwise the item matches when the lowercased filter occurs in any of six
     * non-empty names: country, language and full name, each in the default locale and in English.
     * For example, filter "CAN" becomes "can" and matches a fr_CA locale through its English
     * country name "Canada".
     */
    @Override
    protected final boolean matchesFilter(Object item, String filter) {
        DetailedLocale loc = (DetailedLocale) item;

        boolean matches = true;

        if (!TextUtils.isEmpty(filter)) {
            if (loc != null && loc.locale != null) {
                filter = filter.toLowerCase();
                if ((TextUtils.isEmpty(loc.locale.getDisplayCountry()) || !loc.locale.getDisplayCountry().toLowerCase()
                        .contains(filter)) &&
                        (TextUtils.isEmpty(loc.locale.getDisplayLanguage()) || !loc.locale.getDisplayLanguage().toLowerCase()
                                .contains(filter)) &&
                        (TextUtils.isEmpty(loc.locale.getDisplayName()) || !loc.locale.getDisplayName().toLowerCase()
                                .contains(filter)) &&
                        (TextUtils.isEmpty(loc.locale.getDisplayName(Locale.ENGLISH)) || !loc.locale.getDisplayName(Locale.ENGLISH).toLowerCase()
                                .contains(filter)) &&
                        (TextUtils.isEmpty(loc.locale.getDisplayLanguage(Locale.ENGLISH)) || !loc.locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase()
                                .contains(filter)) &&
                        (TextUtils.isEmpty(loc.locale.getDisplayCountry(Locale.ENGLISH)) || !loc.locale.getDisplayCountry(Locale.ENGLISH).toLowerCase()
                                .contains(filter))
                        ) {
                    matches = false;
                }
            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Returns the live list, not a copy, so later checkbox changes show up in it.
     */
    public final List<Locale> getCheckedLocales() {
        return checkedLocales;
    }

}
