/*
 * Shows the bottom-row settings as a list and refuses to switch on a button when six are already
 * shown. onCreate builds the list adapter from the bottom-row preference items and registers this
 * fragment as the change filter on the button toggles. onCreateView binds that adapter to the
 * list. When a toggle changes, accept counts the buttons currently enabled in the shared
 * show-buttons preferences. If the limit is reached, it shows a dialog and rejects the change.
 */
package com.solrefen.android.settings.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.Filter;
import com.solrefen.android.settings.ui.PreferenceItem;
import com.solrefen.android.settings.ui.SettingsPage;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;
import com.solrefen.android.ui.dialog.DialogHelper;

import java.util.Map;

public class BottomRowFragment extends BaseSettingsFragment implements Filter
{

    private View rootView;
    private PreferenceItem micItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getActivity(), PreferenceItem.getPreferencesFor(SettingsPage.BOTTOM_ROW, getActivity()));
        // The mic item is looked up with a null check, so the page works when the preference list
        // has no "show_mic" entry. The keys below are used directly and must exist.
        micItem = adapter.findByKey("show_mic");
        if (micItem != null)
        {
            micItem.setChangeListener(this);
        }
        adapter.findByKey("show_lang").setChangeListener(this);
        adapter.findByKey("show_settings").setChangeListener(this);
        adapter.findByKey("show_smiley").setChangeListener(this);
        adapter.findByKey("show_punctioation").setChangeListener(this);
        adapter.findByKey("show_editing_utils").setChangeListener(this);
        adapter.findByKey("show_qm").setChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null)
        {
            return null;
        }

        rootView = inflater.inflate(LayoutIds.bottom_row_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(ViewIds.settings_list);
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Filter callback from the toggles, and newValue must be a Boolean. The count is taken before
     * the change. With five buttons shown, enabling one more gives counter 5 and is accepted. With
     * six shown, enabling a seventh gives 6 and is refused. Switching a button off is accepted at
     * any count.
     */
    @Override
    public final boolean accept(Object newValue)
    {
        Map<String, Boolean> showButtonsMap = AppPreferences.getShowButtonsMap();
        int counter = 0;
        for (Boolean b : showButtonsMap.values())
        {
            counter += b ? 1 : 0;
        }

        boolean acceptable = true;
        if ((Boolean) newValue)
        {
            if (counter >= 6)
            { // six buttons are already shown

                // The dialog's only button just closes it.
                DialogInterface.OnClickListener dismissor = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };

                DialogHelper.showDialog(rootView, dismissor, getResources().getString(StringIds.bottom_row_limit_title), getResources().getString(
                        StringIds.bottom_row_limit_message, 6), getResources().getString(
                        android.R.string.ok));

                acceptable = false;
                // Redraws the list rows after the refusal so each row is rebuilt from its item's
                // data.
                adapter.notifyDataSetChanged();
            }
        }
        return acceptable;
    };
}
