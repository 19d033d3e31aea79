/*
 * Shows the theme gallery fragment inside the main window layout and acts as its result listener.
 * Any key result closes the activity, while plain messages are ignored.
 */
package com.solrefen.android.gallery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.ResultListener;

/**
 * Hosts the theme gallery on its own (AppIntents.openGallery). Applying or cancelling closes it.
 */
public class ThemeGalleryActivity extends ActionBarActivity implements ResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainWindow);
        // On recreation the fragment manager restores the fragment it already held, so adding
        // another here would stack a second gallery.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, new ThemeGalleryFragment()).commit();
    }

    @Override
    public void onMessage(int type, Bundle extras) {
    }

    @Override
    public void onKey(String key) {
        // Any key finishes the activity, whatever its value.
        finish();
    }

    @Override
    public void onKeyMessage(String key, Bundle extras) {
        finish();
    }
}
