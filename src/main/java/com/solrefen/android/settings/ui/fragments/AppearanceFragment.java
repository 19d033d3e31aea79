/*
 * Shows the appearance settings page as a list. The adapter is built once in onCreate from the
 * preference items for that page, and each view creation inflates the settings list layout and
 * binds that adapter to it; the base class releases the adapter on destroy.
 */
package com.solrefen.android.settings.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.PreferenceItem;
import com.solrefen.android.settings.ui.SettingsPage;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;

public final class AppearanceFragment
    extends BaseSettingsFragment
{
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        adapter = new SettingsListAdapter(getActivity(), PreferenceItem.getPreferencesFor(SettingsPage.APPEARENCE, getActivity()));
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = null;
        // With no container there is nothing to attach to, so no layout is inflated and null is
        // returned.
        if (viewgroup != null)
        {
            view = layoutinflater.inflate(LayoutIds.settings_list, viewgroup, false);
            ((ListView)view.findViewById(ViewIds.list)).setAdapter(adapter);
        }
        return view;
    }
}
