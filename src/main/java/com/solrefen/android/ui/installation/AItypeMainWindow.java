/*
 * Portrait-only activity that builds its layout through AItypeUIWindowBase, puts an
 * InstallationFragment into the fragment container and logs that the main window was shown.
 * ActivationWizard's reminder notification opens it.
 */
package com.solrefen.android.ui.installation;

import android.os.Bundle;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.ui.AItypeUIWindowBase;

public class AItypeMainWindow extends AItypeUIWindowBase implements ResultListener {
    private static final String TAG = AItypeMainWindow.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1 is SCREEN_ORIENTATION_PORTRAIT; it is requested before the layout is built.
        setRequestedOrientation(1);
        super.initialize(savedInstanceState, LayoutIds.mainWindow);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new InstallationFragment()).commit();
        FlurryTracker.getInstance().logMainWindowShown(this);
    }
}
