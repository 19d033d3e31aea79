/*
 * Hosts the settings pages in a pager and reacts to the numbered messages those pages send through
 * onMessage. Each message goes first to DialogManager, which handles its own numbers. The rest
 * either apply a chosen background through BackgroundImageHandler or push a fragment over the
 * pager onto the back stack. A back stack listener hides the pager while any such screen is shown.
 * onKey, onKeyMessage and message 1 pop one screen. Activity results are forwarded to the image
 * handler.
 */
package com.solrefen.android.settings.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.ui.adapter.SettingsPagerAdapter;
import com.solrefen.android.settings.ui.fragments.BottomRowFragment;
import com.solrefen.android.settings.ui.fragments.FontSelectionFragment;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;
import com.solrefen.android.settings.ui.fragments.PredictionAdvancedFragment;
import com.solrefen.android.ui.controls.callbacks.BackgroundImageHandler;
import com.solrefen.android.ui.controls.callbacks.DialogManager;

/**
 * Tabbed settings: the pages of SettingsPagerAdapter in a pager. The "select_tab" extra names the
 * tab to open by its title. Screens opened by the pages' messages cover the pager until Back.
 */
public class SettingsMain extends ActionBarActivity implements ResultListener {
    /**
     * Handles the shared navigation and autotext messages before this activity looks at them.
     */
    private DialogManager navigator;
    private BackgroundImageHandler imageHandler;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settings_main);
        navigator = new DialogManager(this);
        imageHandler = new BackgroundImageHandler(this);
        SettingsPagerAdapter tabs = new SettingsPagerAdapter(getResources(), getSupportFragmentManager());
        pager = (ViewPager) findViewById(ViewIds.settings_pager);
        pager.setAdapter(tabs);
        // false keeps the pager's normal drawing order for the pages.
        pager.setPageTransformer(false, new FadePageTransformer());
        String tab = getIntent().getStringExtra("select_tab");
        // A missing extra is null and matches no title, so the first page stays current; if
        // several titles match, the last one wins.
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getPageTitle(i).toString().equalsIgnoreCase(tab))
                pager.setCurrentItem(i);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // INVISIBLE rather than GONE keeps the pager's layout, so its pages keep their
                // size underneath the covering screen.
                pager.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Paired with endSettingsTimed in onDestroy.
        FlurryTracker.getInstance().logSettingsOpened(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryTracker.endSettingsTimed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a background picture reach the handler through here.
        imageHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 8 picks a background picture, 10 fonts, 11 bottom row, 13 languages, 15 advanced prediction;
     * the navigator takes the rest.
     */
    @Override
    public void onMessage(int message, Bundle extras) {
        Fragment next = null;
        // dispatch returns 0 for messages it handled, so those stop here; any other number comes
        // back unchanged.
        if (navigator.dispatch(message, extras) == 0)
            return;
        if (message == 8)
            imageHandler.applySelection();
        else if (message == 10)
            next = new FontSelectionFragment();
        else if (message == 11)
            next = new BottomRowFragment();
        else if (message == 13)
            next = new LanguageListFragment();
        else if (message == 15)
            next = new PredictionAdvancedFragment();
        // Each new screen replaces the container's content and can be left with Back.
        if (next != null)
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, next).addToBackStack(null).commit();
    }

    @Override
    public void onKey(String key) {
        // Any key simply leaves the current covering screen.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onKeyMessage(String key, Bundle extras) {
        getSupportFragmentManager().popBackStack();
    }
}
