/*
 * Holder for a header row of the settings list: its view is a single TextView, which
 * SettingsListAdapter sets into titleView before bind shows the item's title resource.
 */
package com.solrefen.android.settings.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.solrefen.android.settings.ui.PreferenceItem;

public final class SettingsHeaderViewHolder extends SettingsScreenAdapter {

    TextView titleView;

    final SettingsListAdapter listAdapter;

    public SettingsHeaderViewHolder(final SettingsListAdapter adapter) {
        super(adapter);
        listAdapter = adapter;
    }

    @Override
    public final void bind(final PreferenceItem item)
    {
        titleView.setText(item.getTitleRes());
    }

    @Override
    public final View getView()
    {
        return titleView;
    }
}
