/*
 * Trial-status dialog: the constructor reads the trial expiry time, decides whether the trial is
 * still running, picks a message key with a _pre or _post suffix and builds a days-left message.
 * onCreate lays out the content, shows that message only for a running trial and staggers the
 * feature-line animations. The upgrade path opens the market page with the key and package name,
 * and FlurryTracker times the dialog from onCreate until dismiss.
 */
package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solrefen.android.AppIntents;
import com.solrefen.android.AppStyles;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.feature.generic.PredictionLimitingFeatureManager;
import com.solrefen.android.settings.preferences.AppPreferences;

import java.text.MessageFormat;

public class TrialExpiryDialog extends Dialog implements View.OnClickListener {
    final String packageName;
    final String messageKey;
    private String expiryMessage;
    private boolean trialActive;

    public TrialExpiryDialog(Context context, IBinder iBinder, String messageKey, String packageName) {
        super(context.getApplicationContext(), AppStyles.trialDialogTheme);
        this.packageName = packageName;

        // The expiry time is read once here, so trialActive and the message stay fixed for this
        // instance even if the dialog is shown later.
        AppPreferences.initialize(getContext());
        long expiryDate = PredictionLimitingFeatureManager.getTrialExpiryTime();
        trialActive = (expiryDate > System.currentTimeMillis());
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Wrap the content in height.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Attach to the given window as a dialog.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        if(iBinder != null)
        {
            params.token = iBinder;
        }
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if(messageKey == null)
        {
            if(trialActive)
            {
                messageKey = "earlyDLMessage";
            }
            else
            {                
                messageKey = "postDLMessage";
            }
        }
        // Example: a null key with the trial running becomes earlyDLMessage_pre; a caller key
        // upgrade after expiry becomes upgrade_post. The suffix is added to caller keys as well.
        this.messageKey = messageKey + (trialActive ? "_pre" : "_post");
        String expiresIn = "";
        // Integer division truncates to whole days: 36 hours left gives 1 and the text "1 days",
        // while 20 hours gives 0 and falls through to "few minutes", as does any past expiry.
        long diff = (expiryDate - System.currentTimeMillis()) / 1000 / 60 / 60 / 24;
        if (diff > 0)
            expiresIn = diff + " days";
        if (expiresIn.length() == 0)
            expiresIn = "few minutes";
        expiryMessage = MessageFormat.format("Your trial version will expire in {0}. In order to keep using the keyboard you will need to upgrade to the full version", expiresIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryTracker.getInstance().logEventTimed(getContext(), TrialExpiryDialog.class.getName());

        Window window = getWindow();
        // A feature such as the hidden title must be requested before setContentView, and only a
        // top-level window (no container) gets it.
        if (window.getContainer() == null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        
        setContentView(LayoutIds.trialDialog);
        findViewById(ViewIds.trialCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrialExpiryDialog.this.dismiss();
            }
        });

        findViewById(ViewIds.trialUpgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // messageKey here is the suffixed field, not the constructor argument.
                AppIntents.openMarketPage(getContext(), messageKey, packageName);
                TrialExpiryDialog.this.dismiss();
            }
        });

        // For an expired trial the expired text and message stay as the layout defines them.
        if(TrialExpiryDialog.this.trialActive){
	        TextView viewById = (TextView) findViewById(ViewIds.trialExpiredText);
	        viewById.setVisibility(android.view.View.GONE);
	
	        viewById = (TextView) findViewById(ViewIds.trialMessageText);
	        viewById.setText(expiryMessage);
        }

        // Lines slide in from the left with start offsets of 100, 300, 400, 500 and 600 ms, so the
        // second line lags the first by two steps.
        final int delay = 100;
        TextView imageView = (TextView) findViewById(ViewIds.trialFeatureLine1);
        imageView.setAnimation(makeAnimation(1 * delay));
        imageView = (TextView) findViewById(ViewIds.trialFeatureLine2);
        imageView.setAnimation(makeAnimation(3 * delay));
        imageView = (TextView) findViewById(ViewIds.trialFeatureLine3);
        imageView.setAnimation(makeAnimation(4 * delay));
        imageView = (TextView) findViewById(ViewIds.trialFeatureLine4);
        imageView.setAnimation(makeAnimation(5 * delay));
        imageView = (TextView) findViewById(ViewIds.trialFeatureLine5);
        imageView.setAnimation(makeAnimation(6 * delay));
    }

    private Animation makeAnimation(int delay3) {
        Animation anim3 = AnimationUtils.makeInAnimation(getContext(), true);
        anim3.setStartOffset(delay3);
        return anim3;
    }

    public void upgradeToPlus(View view) {
        AppIntents.openMarketPage(getContext(), messageKey, packageName);
        TrialExpiryDialog.this.dismiss();
    }

    public void viewSpecialOffer(View view) {
        TrialExpiryDialog.this.dismiss();
    }

    /**
     * Ends the timed event begun in onCreate; because cancel also goes through dismiss, every way
     * of closing the dialog ends it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        FlurryTracker.getInstance();
        FlurryTracker.endTimedEvent(getContext(), TrialExpiryDialog.class.getName());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.specialOfferButton) {
            viewSpecialOffer(view);
        } else if (view.getId() == ViewIds.upgradeToPlusButton) {
            upgradeToPlus(view);
        } else if (view.getId() == ViewIds.dismissButton) {
            TrialExpiryDialog.this.dismiss();
        }
    }
}
