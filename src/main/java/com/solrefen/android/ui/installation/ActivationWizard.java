/*
 * Guides the user through activating the keyboard in steps that are children of one ViewAnimator:
 * enable it, make it the default input method, pick a theme through LanguageListFragment, then
 * either a migration page or a finish page. updateStep reads InputMethodStatus to choose the
 * child. It runs on window focus, from the done button, and when the fragment returns through the
 * back stack or the ResultListener callbacks. WizardHandler polls for enablement after system
 * settings open. While activation is incomplete, pausing or destroying the wizard leads to a
 * reminder notification that opens AItypeMainWindow, and onResume clears it.
 */
package com.solrefen.android.ui.installation;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ViewAnimator;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.AppIntents;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.animation.FadeAnimations;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageEntry;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.ResultListener;
import com.solrefen.android.settings.ui.fragments.LanguageListFragment;

public class ActivationWizard extends ActionBarActivity implements ResultListener {

    private static final String TAG = ActivationWizard.class.getSimpleName();
    /**
     * onKey and onKeyMessage refresh the step only for this key.
     */
    private static final String KEY_SELECT_THEME = "Theme selection";

    private View enableStep;

    private View defaultStep;

    private Checkable enabledCheckbox;

    private Checkable defaultCheckbox;

    private View themeStep;

    /**
     * Children 0 to 4 are the enable, default, theme, migration and finished steps, in the order
     * updateStep selects them.
     */
    ViewAnimator stepAnimator;
    private boolean isTablet;
    /**
     * Set by the done button or onKeyMessage. Until it is true, a fully active keyboard still
     * shows the theme step; it survives recreation under KEY_THEME_SELECTED.
     */
    boolean themeSelected;
    /**
     * Label of the step on screen, sent to FlurryTracker on destroy and with each notification; it
     * stays null until updateStep first runs.
     */
    private String currentState;
    /**
     * While true, showNotification posts nothing; it is restored from saved state and cleared by
     * the tablet handlers at the end.
     */
    private boolean showTablet;
    // Communication between the handler and us.
    private final WizardHandler handler = new WizardHandler(this);

    //Keys for preservation

    private static final String KEY_SAVE_SHOW_TIPS = "show_tablet";

    private static final String KEY_SAVE_HAS_MIGRATION = "has_free_version";

    private static final String KEY_PASSED_MIGRATION = "migrated";

    private static final String KEY_THEME_SELECTED = "selected_theme";

    private static final String KEY_SAVE_FREE_PACKAGE = "free_package_name";

    private static final String KEY_SAVE_FREE_APP_NAME = "free_app_name";

    private String freePackageName;

    private String freeAppName;

    private boolean hasFreeVersion;

    /**
     * True only when a free package was found and AppPreferences reports its import as passed.
     */
    private boolean migrated;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the id of the default input method as it stands when the wizard is created.
        FlurryTracker.getInstance().logWizardCreated(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

        setContentView(LayoutIds.activationWizard);

        // WizardHandler's enable check reads InputMethodHelper.getInstance(), so the helper is set
        // up here before any step can be clicked.
        InputMethodHelper.initialize(this);
        stepAnimator = (ViewAnimator) findViewById(ViewIds.wizardSteps);
        isTablet = AppPreferences.isEulaAccepted();
        enabledCheckbox = (Checkable) findViewById(ViewIds.enabledCheckbox);
        defaultCheckbox = (Checkable) findViewById(ViewIds.defaultCheckbox);
        Button doneStep = (Button) findViewById(ViewIds.doneButton);
        doneStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before updateStep so that a fully active keyboard moves past the theme step.
                themeSelected = true;
                // Only a layout stored before the update moves; a new install has none.
                if (AppPreferences.hasKeyboardLayout(ActivationWizard.this) && AppPreferences.checkVersionChanged(getApplicationContext())){
                    int keyboardLayout = AppPreferences.getKeyboardLayout(ActivationWizard.this);
                    // After a version change, a stored layout above 5 shifts up by two without
                    // notifying (false). For example, 6 becomes 8 and 5 stays 5.
                    if (keyboardLayout > 5){
                        keyboardLayout+=2;
                        AppPreferences.setKeyboardLayout(keyboardLayout, false);
                    }
                }
                updateStep();
            }
        });

        enableStep = findViewById(ViewIds.enableStep);

        enableStep.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openKeyboardSelectionSettings(view);
            }
        });

        defaultStep = findViewById(ViewIds.defaultStep);
        defaultStep.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openInputMethodSelectionMenu(view);
            }
        });
        themeStep = findViewById(ViewIds.themeStep);
        themeStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts LanguageListFragment in the fragment container on the back stack, so
                // popping it returns to the wizard.
                getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, LanguageListFragment.newInstance()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).addToBackStack(null).commit();
                getSupportFragmentManager().executePendingTransactions();
                // Registered after executePendingTransactions, so pushing the fragment does not
                // trigger it. It fires on the next back stack change, refreshes the step, then
                // unregisters itself.
                getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        updateStep();
                        getSupportFragmentManager().removeOnBackStackChangedListener(this);
                    }
                });
            }
        });
        findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is RESULT_CANCELED.
                setResult(0);
                finish();
            }
        });

        findViewById(ViewIds.tutorialButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTutorial();
                setResult(RESULT_OK);
            }
        });
        // Its package name and label are kept, and whether it exists decides, with migrated, if
        // updateStep offers the migration page.
        PackageEntry freeApp = PackageRegistry.refreshActivePackage(this);
        hasFreeVersion = freeApp != null;
        freePackageName = freeApp == null?null:freeApp.packageName;
        freeAppName = freeApp == null?null:freeApp.label;
        migrated = hasFreeVersion && AppPreferences.isImportPassed();
        // Only showTablet and themeSelected are read back; the free-package fields above are
        // recomputed on every creation.
        if (savedInstanceState != null) {
            showTablet = savedInstanceState.getBoolean(KEY_SAVE_SHOW_TIPS);
            themeSelected = savedInstanceState.getBoolean(KEY_THEME_SELECTED);
        }
    }

    /**
     * Shows the wizard step that matches the current activation state and reports whether the
     * keyboard is active in the activity result.
     */
    protected final void updateStep() {
        // Disabled first and re-enabled only for the default and theme steps, so the not-enabled
        // step leaves it inactive.
        defaultStep.setEnabled(false);
        final ActivationState activationState = InputMethodStatus.getActivationState(this);
        Intent retIntent = new Intent();
        // The result code stays RESULT_CANCELED in every case, so a caller learns whether the
        // keyboard is fully active only from this extra.
        retIntent.putExtra("Active", activationState == ActivationState.ENABLED_AND_SET_AS_DEFAULT);
        setResult(RESULT_CANCELED, retIntent);

        if (activationState == ActivationState.NOT_ENABLED) {
            enableStep.setEnabled(true);
            stepAnimator.setDisplayedChild(0);
            currentState = "NOT_ENABLED";
        } else if (activationState == ActivationState.ENABLED_BUT_NOT_DEFAULT) {
            stepAnimator.setDisplayedChild(1);
            defaultStep.setEnabled(true);
            currentState = "ENABLED_BUT_NOT_DEFAULT";
        } else {
            // Fully active: the theme step shows until a selection is recorded. After that comes
            // migration if a free package exists, its import has not passed and this is a paid
            // build; otherwise the finished step.
            if (!themeSelected){
                stepAnimator.setDisplayedChild(2);
                defaultStep.setEnabled(true);
                currentState = "THEME_SELECTION";
            }
            else
            if (hasFreeVersion && !migrated && PackageRegistry.isPaidBuild(getApplicationContext())) {
                stepAnimator.setDisplayedChild(3);
                currentState = "FREE_VERSION_MIGRATION";
            }
            else {
                // Runs every time the finished step is shown.
                AppPreferences.saveVersionCode(this);
                stepAnimator.setDisplayedChild(4);
                currentState = "FINISHED";
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Also covers the input method picker dialog closing, which returns focus without pausing
        // the activity.
        if (hasFocus) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateStep();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivationWizard wizard = this;
        // Destroying the wizard posts a reminder at once if activation is incomplete, instead of
        // waiting for the delayed one.
        showNotification(wizard);
        FlurryTracker.getInstance().logWizardDestroyed(this, ActivationWizard.class.getName(), InputMethodStatus.getActivationState(this).name(),currentState);

    }

    /**
     * Shows a reminder notification while the input method is not enabled or not set as default.
     *
     * @param context used to access {@link NotificationManager}.
     */
    void showNotification(Context context) {
        // Drops any queued reminder and clears this app's notifications, so at most one reminder
        // is visible, under id 0.
        handler.removeMessages(WizardHandler.MSG_SHOW_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (!showTablet) {
            ActivationState status = InputMethodStatus.getActivationState(this);
            if (status == ActivationState.ENABLED_AND_SET_AS_DEFAULT)
                return;
            String title, download;
            if (status == ActivationState.ENABLED_BUT_NOT_DEFAULT) {
                title = getString(StringIds.notDefaultNotificationTitle);
                download = getString(StringIds.notDefaultNotificationText);
            } else if (status == ActivationState.NOT_ENABLED) {
                title = getString(StringIds.notEnabledNotificationTitle);
                download = getString(
                        StringIds.notEnabledNotificationText);
            } else {
                return;
            }
            FlurryTracker.getInstance().logWizardNotification(this, status.name(), currentState);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(getApplicationContext(), AItypeMainWindow.class);
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
            // intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(download)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setTicker(title)
                    // Tapping the reminder opens AItypeMainWindow.
                    .setContentIntent(contentIntent).build();
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Same clearing as in showNotification, but any error, including a missing service, is
     * ignored.
     */
    private void cancelNotification() {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

        } catch (Throwable t) {
            // Catch all so we don't crash
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // If activation is still incomplete, a reminder is queued 10 seconds out and onResume
        // removes it, so it appears only if the user stays away that long. Once fully active, the
        // enable poll stops and reminders are cleared.
        handler.removeMessages(WizardHandler.MSG_SHOW_NOTIFICATION);
        if(ActivationState.ENABLED_AND_SET_AS_DEFAULT==InputMethodStatus.getActivationState(this)) {
            handler.cancelCheck();
            cancelNotification();
        } else {
            handler.sendEmptyMessageDelayed(WizardHandler.MSG_SHOW_NOTIFICATION,
                    10000);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        handler.removeMessages(WizardHandler.MSG_SHOW_NOTIFICATION);
        cancelNotification();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Six values are saved, but onCreate reads back only showTablet and themeSelected.
        outState.putBoolean(KEY_SAVE_SHOW_TIPS, showTablet);
        outState.putBoolean(KEY_SAVE_HAS_MIGRATION, hasFreeVersion);
        outState.putBoolean(KEY_PASSED_MIGRATION, migrated);
        outState.putBoolean(KEY_THEME_SELECTED, themeSelected);
        outState.putString(KEY_SAVE_FREE_PACKAGE, freePackageName);
        outState.putString(KEY_SAVE_FREE_APP_NAME, freeAppName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onKey(String key) {
        // Popping also fires the back stack listener that the theme step registered, which calls
        // updateStep as well. Unlike onKeyMessage, this does not mark a theme as chosen.
        getSupportFragmentManager().popBackStack();

        if (key.equals(KEY_SELECT_THEME)){
            updateStep();
        }
    }

    @Override
    public final void onKeyMessage(String key, Bundle bundle) {
        getSupportFragmentManager().popBackStack();
        // Marks the theme as chosen before refreshing, so a fully active keyboard can move past
        // the theme step.
        if (key.equals(KEY_SELECT_THEME)){
            themeSelected = true;
            updateStep();
        }
    }

    @Override
    public final void onMessage(int what, Bundle body) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops the language fragment before the default up handling runs.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().getBackStackEntryCount();
        return super.onSupportNavigateUp();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait (1) is requested again after every configuration change.
        setRequestedOrientation(1);
    }
    public void openTutorial() {
        AppIntents.openTutorial(this);
        finish();
    }
    public void onWizardFinishedClicked(View v) {
        finish();
    }

    public void showBackPopup(View view) {
        // On ApiLevel.isNewApi() this goes straight to settings; otherwise it fades in the
        // backPopup view.
        if (ApiLevel.isNewApi()) {
            openKeyboardSelectionSettings(view);
        } else {
            FadeAnimations.fadeIn(findViewById(ViewIds.backPopup));
        }
    }
    /**Starts the Settings app, letting the user enable a new keyboard. */
    public void openKeyboardSelectionSettings(View view) {
        AppIntents.openInputMethodSettings(this);
        // Starts polling every 200 ms so that the wizard reopens once the keyboard appears in the
        // enabled list.
        handler.scheduleCheck();

    }
    public void openInputMethodSelectionMenu(View view) {
        // Open Input Method Selection Menu.
        try {
            // If the picker cannot be shown, a dialog that cannot be cancelled and has only an OK
            // button reports the failure.
            AppIntents.showInputMethodPicker();
        } catch (Exception exception) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setIcon(DrawableIds.dialogIcon);
            builder.setMessage(StringIds.pickerErrorMessage);
            builder.setTitle(StringIds.pickerErrorTitle);
            builder.setPositiveButton(StringIds.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    public void downloadTablet(View v) {
        showTablet = false;
        AppIntents.openTabletDownload(this);
        // Finishes with RESULT_CANCELED after opening the download.
        setResult(0);
        finish();
    }
    public void tabletSkipDonwload(View v) {
        showTablet = false;
        // Unlike tabletDownloadLater, this also calls AppPreferences.disableBsNotification before
        // refreshing the step.
        AppPreferences.disableBsNotification();
        updateStep();
    }
    public void tabletDownloadLater(View v) {
        showTablet = false;
        updateStep();
    }
}
