/*
 * Builds the installation screen: slides the children of the animated container in from the left
 * in staggered pairs, wires the add-language button to open the language list, and shows the app
 * version, where a long press on the version text shows or hides the version panel.
 */
package com.solrefen.android.ui.installation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.PackageRegistry;

public class InstallationFragment extends Fragment {
        public InstallationFragment() {
        }

    @SuppressWarnings("unused")
    private static final String TAG = InstallationFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.installationLayout, container, false);

        // Load an animation for the container
        ViewGroup animatedContainer = (ViewGroup) view
                .findViewById(ViewIds.animatedContainer);
        long delay = 100;
        for (int i = 0; i < animatedContainer.getChildCount(); i++) {
            View child = animatedContainer.getChildAt(i);

            AccelerateInterpolator anim = new AccelerateInterpolator();

            // Each child starts one parent width to the left and moves to its place over 400 ms,
            // speeding up as it goes.
            TranslateAnimation slideAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            slideAnim.setDuration(400);
            slideAnim.setStartOffset(delay);
            slideAnim.setInterpolator(anim);
            child.setAnimation(slideAnim);

            // The offset grows only after odd indexes, so children come in pairs: 0 and 1 start at
            // 100 ms, 2 and 3 at 200 ms, 4 and 5 at 300 ms.
            if (i % 2 == 1) {
                delay += 100;
            }
        }

        // Button to open settings
        View addLanguagesButton = view
                .findViewById(ViewIds.addLanguageButton);
        addLanguagesButton.setOnClickListener(new OpenSettingsClickListener(this));

        // Long press on the version text toggles this panel
        final View panel = view.findViewById(ViewIds.versionPanel);

        // getPackageInfo can throw when the package is not found; any exception here is printed,
        // and if it happens before the long-press wiring, the toggle is not attached.
        try {
            String amazonFlag = "";
            // For that build variant a fixed suffix is appended to the version name.
            if (PackageRegistry.isAmazonBuild(getActivity())) {
                amazonFlag = " Amazon";
            }
            String version = getActivity().getPackageManager()
                    .getPackageInfo(
                            this.getActivity().getPackageName(), 0).versionName;
            // An empty or null versionName leaves the text from the layout in place.
            if (!TextUtils.isEmpty(version)) {
                ((TextView) view.findViewById(ViewIds.versionText))
                        .setText(version + amazonFlag);
            }

            // long press toggles the visibility of the version panel
            ((TextView) view.findViewById(ViewIds.versionText))
                    .setOnLongClickListener(new ToggleVisibilityListener(this, panel));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
