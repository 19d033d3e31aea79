/*
 * Supplies the three settings tabs to a ViewPager: advanced prediction, appearance and languages,
 * each as a fragment created fresh whenever getItem is called and titled from string resources in
 * upper case.
 */
package com.solrefen.android.settings.ui.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrefen.android.StringIds;
import com.solrefen.android.settings.ui.fragments.AdvancedPredictionFragment;
import com.solrefen.android.settings.ui.fragments.AppearanceFragment;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;

public class SettingsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String logTag = SettingsPagerAdapter.class.getSimpleName();

    /**
     * The tab count comes from this array, so its order must match the cases in getItem.
     */
    private static final int[] tabTitles = {StringIds.tab_advanced_prediction, StringIds.tab_appearance, StringIds.tab_languages};
    private Resources resources;

    public SettingsPagerAdapter(Resources resources, FragmentManager fm) {
        super(fm);
        this.resources = resources;
    }

    @Override
    public Fragment getItem(final int index) {
        Fragment item = null;
        // An index outside 0 to 2 returns null.
        switch (index) {
            case 0:
                item = new AdvancedPredictionFragment();
                break;
            case 1:
                item = new AppearanceFragment();
                break;
            case 2:
                item = new LanguageListFragment();
                break;
        }
        return item;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles are upper-cased with the device's default locale.
        return resources.getString(tabTitles[position]).toUpperCase();
    }

}
