/*
 * Shows the theme gallery screen, creating one ThemeGalleryAdapter per fragment instance and
 * starting on the theme index currently selected in settings. Choosing a theme in the gallery or
 * pressing apply stores the layout through AppPreferences and logs the theme's name; cancel closes
 * the screen through the settings callbacks. Running preview loads are cancelled on detach and
 * cached previews released on destroy.
 */
package com.solrefen.android.gallery;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrefen.android.AppIntents;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.fragments.BaseSettingsFragment;
import com.solrefen.keyboard.keys.ThemeInflater;

public class ThemeGalleryFragment extends BaseSettingsFragment {
    private static final String TAG = ThemeGalleryFragment.class
            .getSimpleName();

    ThemeGalleryAdapter adapter2;
    AItypeGallery gallery;
    /**
     * Holds -1 until onCreate reads the selected theme index.
     */
    private int selectedIndex = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedIndex = ThemeInflater.getSelectedThemeIndex(getActivity());
        adapter2 = new ThemeGalleryAdapter(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate, so it exists here; this releases its preview bitmaps
        // and cached views.
        adapter2.clearCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops preview tasks once the fragment leaves its activity, so none keeps running
        // afterwards.
        adapter2.cancelLoads();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        // Without a container there is no view, and no listeners or selection are set up.
        if (container == null) {
            return null;
        }

        v = inflater.inflate(LayoutIds.theme_gallery_fragment, container, false);
        gallery = (AItypeGallery) v.findViewById(ViewIds.theme_gallery);
        gallery.setAdapter(adapter2);
        adapter2.setListener(new ThemeSelectListener() {

            @Override
            public void onThemeSelected(int t) {
                AppPreferences.setKeyboardLayout(t, true);

                // The logged name comes from the adapter's text cache, so it is the placeholder
                // string when that theme's preview has not loaded.
                FlurryTracker.getInstance().logThemeChanged(
                        getActivity(), adapter2.getText(t));
                callbacks.trackEvent("Theme selection", null);
            }
        });
        // The selection is restored only after the adapter and its listener are in place.
        gallery.setSelectedIndex(selectedIndex);
        v.findViewById(ViewIds.theme_gallery_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callbacks.closeScreen("Theme selection");
                    }
                });
        Button done = (Button) v.findViewById(ViewIds.theme_gallery_apply);
        done.setText(StringIds.apply_theme);
        done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies whatever the gallery currently shows as selected, which may differ from
                // the index read in onCreate.
                AppPreferences
                        .setKeyboardLayout(
                                gallery.getSelectedIndex(),
                                true);

                FlurryTracker.getInstance().logThemeChanged(
                        getActivity(),
                        adapter2.getText(gallery.getSelectedIndex()));
                callbacks.trackEvent("Theme selection", null);
            }
        });
        TextView broadcastTextView = (TextView) v
                .findViewById(ViewIds.theme_gallery_more_themes);
        // When PackageRegistry's build check returns true the more-themes link is hidden but keeps
        // its space; otherwise it opens the theme market.
        if (PackageRegistry.isAmazonBuild(getActivity().getApplicationContext()))
            broadcastTextView.setVisibility(View.INVISIBLE);
        else {
            broadcastTextView.setVisibility(View.VISIBLE);

            broadcastTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppIntents.openThemeGalleryMarket(getActivity());
                }
            });
        }
        broadcastTextView.setClickable(true);
        // The underline flag is ORed in so the existing paint flags are kept.
        broadcastTextView.setPaintFlags(broadcastTextView
                .getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        return v;
    }


}
