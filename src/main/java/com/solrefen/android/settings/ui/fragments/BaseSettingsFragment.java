/*
 * Shared base for settings list fragments: it holds the host activity as a result listener while
 * attached and releases any list adapter a subclass created when the fragment is destroyed.
 */
package com.solrefen.android.settings.ui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;

public class BaseSettingsFragment extends Fragment {

    public ResultListener callbacks;
    protected SettingsListAdapter adapter;

    public BaseSettingsFragment() {
        super();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ResultListener.
        callbacks = (ResultListener) activity;
    }

    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.releaseAll();
    }

    public void onResume() {
        super.onResume();
        if (adapter != null)
            SettingsListAdapter.doNothing();
    }

}
