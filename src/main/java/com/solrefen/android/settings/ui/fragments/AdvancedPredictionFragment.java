/*
 * Builds the prediction settings list and wires two of its rows: one forwards message 15 to the
 * host callbacks, the other runs a confirm-then-clear flow that first checks whether ApiManager is
 * initialized. The fragment listens to the app's shared preferences from onCreate until onDestroy
 * and redraws the list when the "use_server" key changes. The adapter is created in onCreate and
 * only attached to a ListView in onCreateView, so the list is shown only when a container is
 * supplied.
 */
package com.solrefen.android.settings.ui.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrefen.android.AItypeApp;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.PreferenceItem;
import com.solrefen.android.settings.ui.SettingsPage;
import com.solrefen.android.settings.ui.adapter.SettingsListAdapter;
import com.solrefen.android.ui.dialog.ButtonType;
import com.solrefen.android.ui.dialog.DialogHelper;
import com.solrefen.api.ApiManager;

public final class AdvancedPredictionFragment extends BaseSettingsFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance rather than per view, so the preference
        // listener and any recreated view share it. The findByKey results below are used without
        // null checks, so the PREDICTION page is expected to contain both
        // "advancedPredictionPrefs" and "clearMyType".
        adapter = new SettingsListAdapter(getActivity(), PreferenceItem.getPreferencesFor(SettingsPage.PREDICTION,
                getActivity()));
        adapter.findByKey("advancedPredictionPrefs").setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 15 with no bundle to the callbacks object held by the base class; the
                // receiver decides what screen that opens.
                callbacks.onMessage(15, null);
            }
        });
        // Registration spans the whole fragment lifetime, not just while a view exists, which is
        // why onSharedPreferenceChanged still checks the adapter for null.
        AppPreferences.getPreferences().registerOnSharedPreferenceChangeListener(this);
        adapter.findByKey("clearMyType").setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Without an initialized ApiManager the user only gets an Ok dialog and nothing is
                // cleared.
                if (!ApiManager.isInitialized())
                    DialogHelper.showDialogByTypeForView(v, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, StringIds.clear_my_type_unavailable_title, StringIds.clear_my_type_unavailable_message, ButtonType.Ok);
                else
                    DialogHelper.showDialogByTypeForView(v, new DialogInterface.OnClickListener() {
                        // Keeps the clicked view so the follow-up dialog and the application
                        // context lookup can use it after this handler returns.
                        private final View anchorView = v;

                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            // Only the Yes button clears anything; with No, the dialog is simply
                            // dismissed below.
                            if (pos == DialogInterface.BUTTON_POSITIVE) {
                                // ensureSetup runs on the application context before the two
                                // preference clears, and the done dialog is anchored to the same
                                // view.
                                AItypeApp.ensureSetup(anchorView.getContext().getApplicationContext(), false);
                                AppPreferences.clearLastSmsRead();
                                AppPreferences.clearLastSyncUserLanguage();
                                DialogHelper.showDialogByTypeForView(anchorView,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface innerDialog, int which) {
                                                innerDialog.dismiss();
                                            }
                                        }, StringIds.clear_my_type_done_title, StringIds.clear_my_type_done_message, ButtonType.Ok);
                            }
                            // Runs for either button, after the done dialog has already been
                            // requested in the Yes case.
                            dialog.dismiss();
                        }
                    }, StringIds.clear_my_type_confirm_title, StringIds.clear_my_type_confirm_message, ButtonType.Yes_No);
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        // With a null container nothing is inflated and null is returned, so the fragment has no
        // UI.
        if (container != null) {
            result = inflater.inflate(LayoutIds.settings_list_fragment, container, false);
            ListView list = (ListView) result.findViewById(ViewIds.settings_list);
            // A transparent background lets whatever lies behind the list show through.
            list.setBackgroundColor(Color.TRANSPARENT);
            list.setAdapter(adapter);
        }
        return result;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (adapter != null) {
            // Only "use_server" forces the list to rebind its rows; changes to any other key are
            // ignored.
            if ("use_server".equals(key)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no preference change reaches this
        // fragment.
        AppPreferences.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
