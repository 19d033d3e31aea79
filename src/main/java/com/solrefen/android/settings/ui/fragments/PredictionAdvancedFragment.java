/*
 * Shows the advanced prediction settings page. onCreate builds the list adapter from that page's
 * preference items, and onCreateView inflates the settings list layout, binds the adapter and
 * gives the page the settings background drawable.
 */
package com.solrefen.android.settings.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.PreferenceItem;
import com.solrefen.android.settings.ui.SettingsPage;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;

public final class PredictionAdvancedFragment
    extends BaseSettingsFragment
{
    /**
     * Root of the page inflated by the last onCreateView call that had a container.
     */
    private View contentView;

    public PredictionAdvancedFragment()
    { }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        adapter = new SettingsListAdapter(getActivity(), PreferenceItem.getPreferencesFor(SettingsPage.PREDICTION_ADVANCED, getActivity()));
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = null;
        // Without a container nothing is inflated, null is returned and contentView keeps its
        // previous value.
        if (viewgroup != null)
        {
            contentView =  layoutinflater.inflate(LayoutIds.settings_list, viewgroup, false);
            ((ListView)contentView.findViewById(ViewIds.list)).setAdapter(adapter);
            contentView.setBackgroundResource(DrawableIds.settings_background);
            view = contentView;
        }
        return view;
    }
}
