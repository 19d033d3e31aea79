/*
 * Base activity for the main window that routes numbered messages, tracks the fragment back stack
 * and gates entry on input method activation. initialize() sets up the helpers, share text,
 * content view and a back-stack listener; onMessage lets a DialogManager see each code first and,
 * on a nonzero result, toggles progress, opens URLs or activities, or pushes fragments onto the
 * back stack. Back-stack depth drives navigation state: at depth zero the share item returns and,
 * when a drawer toggle is present, its indicator is enabled, while deeper levels disable it.
 * onResume sends the user to ActivationWizard under request code 1 while the input method is not
 * enabled and default, and onActivityResult closes the window if that flow did not succeed. Each
 * focus gain offers at most one of three prompts.
 */
package com.solrefen.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.AppIntents;
import com.solrefen.android.ArrayIds;
import com.solrefen.android.MenuIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.PackageEntry;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.gallery.ThemeGalleryFragment;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.settings.ui.fragments.BottomRowFragment;
import com.solrefen.android.settings.ui.fragments.FontSelectionFragment;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;
import com.solrefen.android.settings.ui.fragments.PredictionAdvancedFragment;
import com.solrefen.android.ui.controls.callbacks.BackgroundImageHandler;
import com.solrefen.android.ui.controls.callbacks.DialogManager;
import com.solrefen.android.ui.dialog.AppRater;
import com.solrefen.android.ui.dialog.InfoDialog;
import com.solrefen.android.ui.dialog.PackageNoticeDialog;
import com.solrefen.android.ui.installation.ActivationWizard;
import com.solrefen.android.ui.installation.InputMethodStatus;
import com.solrefen.android.ui.tutorial.TutorialActivity;
import com.solrefen.android.ui.tutorial.youtube.VideoChannelActivity;

import java.util.List;

public class AItypeUIWindowBase extends ActionBarActivity implements ResultListener {
    private final static String simpleName = AItypeUIWindowBase.class.getSimpleName();
    private DialogManager navigator;
    private ActionBarDrawerToggle drawerToggle;
    private BackgroundImageHandler activityHelper;
    private boolean useAmazonLink;
    private String shareText;
    private ThemeGalleryFragment gallery;
    private ShareActionProvider shareProvider;
    /**
     * title holds the latest value passed to setTitle; originalTitle keeps the title read in
     * initialize.
     */
    private CharSequence title, originalTitle;
    /**
     * Set only when the other-package notice is answered with Later, and suppresses that notice
     * for the rest of this activity instance; it is not persisted.
     */
    boolean dialogShown;
    private String[] languageNames;

    /**
     * Calls super.onCreate itself, so a subclass calls this from its onCreate, with its layout, in
     * place of super.onCreate. The helpers and the back-stack listener exist only after it runs.
     */
    public final void initialize(Bundle savedInstanceState, int contentViewLayout) {
        super.onCreate(savedInstanceState);
        // The share message depends on the build check; the package name is appended at each point
        // of use.
        useAmazonLink = PackageRegistry.isAmazonBuild(this);
        if (!useAmazonLink)
            shareText = "Check out this cool keyboard I'm using! \n\nhttps://play.google.com/store/apps/details?id=";
        else
            shareText = "Check out this cool keyboard I'm using! \n http://www.amazon.com/gp/mas/dl/android?p=";
        // Every push or pop reruns handleNavigateUp, so the navigation state follows the stack
        // without callers updating it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                handleNavigateUp();
            }
        });
        navigator = new DialogManager(this);
        activityHelper = new BackgroundImageHandler(this);
        gallery = new ThemeGalleryFragment();

        setContentView(contentViewLayout);
        title = originalTitle = getTitle();

        // Tablets load the large variant of the language-name array.
        languageNames = ApiLevel.isTablet() ? this.getResources().getStringArray(ArrayIds.language_names_large) : this.getResources().getStringArray(ArrayIds.language_names);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onMessage recreates any of these three that is null, so a message arriving after
        // destruction rebuilds them instead of dereferencing null.
        navigator = null;
        activityHelper = null;
        gallery = null;
    }

    private MenuItem shareItem;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(MenuIds.main_menu, menu);
        // Cached so onPrepareOptionsMenu, updateNavigationState and onMessage can toggle it later.
        shareItem = menu.findItem(ViewIds.menu_share);
        if (shareItem != null) {
            shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            // The share item is visible only at the root, when the back stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                shareItem.setVisible(true);
            else
                shareItem.setVisible(false);
            if (shareProvider != null) {
                // The shared text is the build-specific message followed by this app's package
                // name, the same text that share() sends.
                final Intent intent = ShareCompat.IntentBuilder.from(this).setType("text/plain")
                        .setText(shareText + getApplicationContext().getPackageName()).getIntent();
                shareProvider.setShareIntent(intent);
            } else {
                // no share provider available, hide the share item
                shareItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume; request code 1 is the value onActivityResult matches for the
        // wizard.
        if (!InputMethodStatus.isEnabledAndDefault(this)) {
            Intent activationWizard = new Intent();
            activationWizard.setClass(this, ActivationWizard.class);
            startActivityForResult(activationWizard, 1);
        } else
            updateNavigationState();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED closes the window; otherwise an "Active" extra of false closes it, and
        // with no data the input method status is checked again. For example RESULT_OK with
        // Active=true keeps the window open. Every other request code goes to activityHelper.
        if (requestCode == 1) {
            // ActivationWizard response code
            if (resultCode == Activity.RESULT_CANCELED)
                finish();
            if (data != null) {
                if (data.hasExtra("Active")) {
                    boolean bool = data.getBooleanExtra("Active", false);
                    if (!bool)
                        finish();
                }
            } else if (!InputMethodStatus.isEnabledAndDefault(this))
                finish();
        } else
            activityHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void sendFeedback(View v) {
        AppIntents.sendFeedback((Context) this);
    }

    public void share(View v) {
        AppIntents.share(this, shareText + getApplicationContext().getPackageName());
    }

    public void tryLockScreen(View v) {
        // Opens the same gallery URL that message 7 opens.
        AppIntents.openUrl(v.getContext(), getString(StringIds.gallery_url));
    }

    public void openTutorial(View view) {
        final Intent tutorial = new Intent(this, TutorialActivity.class);
        // NEW_TASK with CLEAR_TOP brings an existing TutorialActivity forward and clears the
        // activities above it.
        tutorial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tutorial);
    }

    public void openGallery(View view) {
        onMessage(7, null);
    }

    public void openSettings(View view) {

        final Intent inputSettings = new Intent(this, SettingsMain.class);
        inputSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(inputSettings);
    }

    public void openAutoTextEditor(View view) {
        Context context = view.getContext();
        final Intent mainApp = new Intent();
        mainApp.setClass(context, SettingsMain.class);
        mainApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike openSettings this passes a "select_tab" extra naming the tab and does not use
        // CLEAR_TOP.
        mainApp.putExtra("select_tab", "Appearance and sound");
        context.startActivity(mainApp);
    }

    @Override
    public void onKey(String key) {
        // The key and bundle are ignored; any result pops one back-stack entry, which then
        // triggers the back-stack listener.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onKeyMessage(String key, Bundle bundle) {
        getSupportFragmentManager().popBackStack();
    }

    /*
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Stores the value without calling super, so this call does not change the title the
        // activity displays.
        this.title = title;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        if (shareItem != null) {
            // This only turns the share item back on at the root; hiding it when deeper is done in
            // onMessage and onCreateOptionsMenu.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                shareItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Every configuration change re-requests portrait orientation before the change is passed
        // on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super's result stands unless a drawer toggle consumes the item or Home is handled below.
        boolean result = super.onOptionsItemSelected(item);
        if (drawerToggle != null) {
            if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
                result = true;
            } else {
                switch (item.getItemId()) {
                case android.R.id.home: {
                    getSupportFragmentManager().popBackStack();
                    // apply the pop now so the back stack count below is current
                    getSupportFragmentManager().executePendingTransactions();
                    final int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
                    // When Home empties the stack, the drawer indicator is turned back on.
                    if (backstackCount <= 0)
                        drawerToggle.setDrawerIndicatorEnabled(true);

                    result = true;
                    break;
                }
                }
            }
        }
        return result;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // popBackStack is asynchronous, so the count read in updateNavigationState may still
        // include the popped entry; the back-stack listener runs the update again once the pop is
        // applied.
        getSupportFragmentManager().popBackStack();
        return handleNavigateUp();
    }

    /**
     * Both the back-stack listener and onSupportNavigateUp go through this, so a subclass can
     * override it to add its own handling.
     */
    protected boolean handleNavigateUp() {
        return updateNavigationState();
    }

    private boolean updateNavigationState() {
        // Calls the ActionBarActivity implementation directly, skipping this class's override,
        // which would pop the stack again.
        final boolean result = super.onSupportNavigateUp();
        final int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Depth 0 restores the root state and rebuilds the menu; any deeper level disables the
        // drawer indicator instead.
        if (backstackCount == 0) {
            if (drawerToggle != null)
                drawerToggle.setDrawerIndicatorEnabled(true);
            supportInvalidateOptionsMenu();
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                }
            }
            if (shareItem != null)
                shareItem.setVisible(true);
        } else if (drawerToggle != null)
            drawerToggle.setDrawerIndicatorEnabled(false);
        return result;
    }

    public void openLanguageSelection(View view) {
        onMessage(13, null);
    }

    public void onWizardFinished(View view) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shown only when Later has not been chosen yet, focus was gained, this app is not the
        // checked package itself, and that package is installed.
        if (!dialogShown && hasFocus && !"com.solrefen.android.p".equals(this.getPackageName())
                && PackageRegistry.isPackageInstalled(this, "com.solrefen.android.p")) {
            final InfoDialog infoDialog = new InfoDialog(this, this.getString(StringIds.pro_installed_title), this.getString(StringIds.pro_installed_text),
                    this.getString(StringIds.pro_installed_subtext), this.getString(StringIds.pro_installed_footer));
            infoDialog.setPositiveButton(this.getString(StringIds.open_pro_version), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Launches the main window component of the other package, then finishes this
                    // activity.
                    Intent aiType_p = new Intent(Intent.ACTION_MAIN);
                    aiType_p.setComponent(ComponentName
                            .unflattenFromString("com.solrefen.android.p/com.solrefen.android.ui.installation.AItypeMainWindow"));
                    AItypeUIWindowBase.this.startActivity(aiType_p);
                    AItypeUIWindowBase.this.finish();
                }
            });
            infoDialog.setNegativeButton(this.getString(StringIds.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    dialogShown = true;
                }
            });
            infoDialog.show();
        } else if (hasFocus) {
            // Another edition installed next to this one is noted once; the rate prompt keeps its
            // own count of these focus gains.
            final PackageEntry otherEdition = PackageRegistry.refreshActivePackage(this);
            // A time of 0 means the duplicate has not been marked yet; marking it before showing
            // the notice sends later focus gains to the rate dialog instead.
            if (otherEdition != null && AppPreferences.getDuplicateVersionTime() == 0) {
                AppPreferences.markDuplicateVersion();
                new PackageNoticeDialog(this, otherEdition, getWindow().getDecorView().getWindowToken()).show();
            } else
                AppRater.showRateDialog(this, getWindow().getDecorView().getWindowToken());
        }
    }

    @Override
    public final void onMessage(int message, Bundle bundle) {
        if (drawerToggle != null)
            drawerToggle.setDrawerIndicatorEnabled(false);
        // Recreates helpers that onDestroy may have cleared.
        if (navigator == null)
            navigator = new DialogManager(this);
        if (gallery == null)
            gallery = new ThemeGalleryFragment();
        if (activityHelper == null)
            activityHelper = new BackgroundImageHandler(this);

        // A zero result skips every case below, but the transaction flush, menu visibility update
        // and share-item hiding at the end still run.
        int resultCode = navigator.dispatch(message, bundle);
        Fragment fragmentToGoTo = null;
        if (0 != resultCode) {

            // Message 3 shows the progress bar and applies "progress_value" when the bundle
            // carries it; message 5 hides it.
            if (3 == message) {
                this.setSupportProgressBarVisibility(true);
                if (bundle != null && bundle.containsKey("progress_value"))
                    this.setSupportProgress(bundle.getInt("progress_value"));
            } else if (5 == message)
                this.setSupportProgressBarVisibility(false);
            else if (7 == message)
                AppIntents.openUrl(getApplicationContext(), getString(StringIds.gallery_url));
            else if (8 == message)
                activityHelper.applySelection();
            else if (10 == message)
                fragmentToGoTo = new FontSelectionFragment();
            else if (11 == message) {
                // Message 11 commits its own transaction with an OPEN transition and leaves
                // fragmentToGoTo null.
                getSupportFragmentManager().beginTransaction()
                        .replace(ViewIds.fragment_container, Fragment.instantiate(this, BottomRowFragment.class.getName()))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
            } else if (13 == message)
                fragmentToGoTo = new LanguageListFragment();
            else if (1 == message)
                navigator.dispatch(1, null);
            else if (14 == message) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this.getPackageName(), VideoChannelActivity.class.getName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (15 == message)
                fragmentToGoTo = new PredictionAdvancedFragment();

        }
        // Fragments chosen by messages 10, 13 and 15 replace the container with a CLOSE transition
        // and go onto the back stack, so up and back return to the previous screen.
        if (fragmentToGoTo != null)
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, fragmentToGoTo)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).addToBackStack(null).commit();
        // Flushes the transaction so the new fragment is already in getFragments() when
        // updateMenuVisibility reads it.
        getSupportFragmentManager().executePendingTransactions();
        updateMenuVisibility(fragmentToGoTo);
        // Hidden after every message, even when nothing was pushed; the menu invalidation below
        // leads to onPrepareOptionsMenu, which shows it again if the stack is empty.
        if (shareItem != null)
            shareItem.setVisible(false);
        supportInvalidateOptionsMenu();
    }

    /**
     * Only LanguageListFragment instances are touched: their menus show only when the fragment
     * just pushed is itself a LanguageListFragment. For example, message 10 pushes
     * FontSelectionFragment, so any LanguageListFragment still in the manager gets its menu
     * hidden.
     */
    private void updateMenuVisibility(Fragment fragmentToGoTo) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f == null || !(f instanceof LanguageListFragment))
                    continue;
                f.setMenuVisibility(fragmentToGoTo != null && fragmentToGoTo instanceof LanguageListFragment);

            }
        }
    }

    /**
     * Gives callers ActionBarActivity's up navigation without the back-stack pop that this class's
     * override adds.
     */
    public final boolean navigateUpSuper() {
        return super.onSupportNavigateUp();
    }

}
