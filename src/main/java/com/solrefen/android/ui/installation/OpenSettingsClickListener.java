/*
 * Opens the language list from the installation screen: the click swaps the fragment in the
 * activity's fragment container for a new LanguageListFragment.
 */
package com.solrefen.android.ui.installation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;

final class OpenSettingsClickListener implements View.OnClickListener {
    final InstallationFragment fragment;

    /* package */OpenSettingsClickListener(InstallationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fragmentManager = fragment
                .getActivity()
                .getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer,
                LanguageListFragment.newInstance());

        // Add to history
        fragmentTransaction.addToBackStack(LanguageListFragment.class
                .getSimpleName());
        // Nothing changes on screen until commit; the back stack entry above lets the back key
        // reverse the swap and show the installation screen again.
        fragmentTransaction.commit();
    }
}
