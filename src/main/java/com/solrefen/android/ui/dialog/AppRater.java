/*
 * Decides whether to show a rate-the-app dialog, builds that dialog in code, and keeps its state
 * in the "apprater" shared preferences. showRateDialog first passes the gates of shouldShowPrompt
 * and the static enabled flag. It then raises a stored launch count and records the first-launch
 * time once. The dialog appears only when both the count and the elapsed time reach their
 * thresholds. Rating or declining sets the never-again flag, while reminding resets the count so
 * it must climb back to the threshold. The static fields are shared by every caller in the
 * process.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.settings.preferences.AppPreferences;

public final class AppRater
{
    /**
     * Base day count, which gDaysUntilPrompt scales by 1000 before it enters the elapsed-time
     * test.
     */
    private final static int DAYS_UNTIL_PROMPT = 8;
    
    /**
     * Holds the count from the latest call that got past the gates; the persisted value is the
     * preference, not this field.
     */
    private static long gLaunchCount = 0;
    private static int gDaysUntilPrompt = DAYS_UNTIL_PROMPT * 1000;
    /**
     * Cleared by shouldShowPrompt once it sees the never-again flag; after that, showRateDialog
     * returns without touching preferences.
     */
    private static boolean gAppRaterEnabled = true;

	/**
	 * Show the rate dialog if the criteria is satisfied
	 * @param context
	 * @param token
	 */
	public static void showRateDialog(final Context context, IBinder token)
    {
        // shouldShowPrompt returns true once the static flag is already false, so this second
        // operand is what stops later calls.
        if (shouldShowPrompt(context) && gAppRaterEnabled)
        {
            final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
            if (prefs.getBoolean("dontshowagain", false))
            {
                return;
            }

            SharedPreferences.Editor ed = prefs.edit();

            // Increment launch counter
            gLaunchCount = prefs.getLong("launch_count", 0) + 1;
            ed = ed.putLong("launch_count", gLaunchCount);

            // Get date of first launch
            Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means the key was never written, so the current time is stored once and reused
            // by every later call.
            if (dateFirstLaunch == 0)
            {
                dateFirstLaunch = System.currentTimeMillis();
                ed = ed.putLong("date_firstlaunch", dateFirstLaunch);
            }
            // Both edits are committed together through AppPreferences before any UI is built.
            AppPreferences.commitEditor(ed);

            // Wait at least n days before opening
            if (gLaunchCount >= 150000
		    && (System.currentTimeMillis() >= dateFirstLaunch + (gDaysUntilPrompt * 24 * 60 * 60 * 1000)))
            {

                final String appTitle = context.getResources().getString(StringIds.app_name);
                final String packageName = context.getPackageName();

                // The content is a vertical LinearLayout holding the message and three buttons,
                // set as the dialog's custom view.
                final MessageDialog msgDialog = new MessageDialog(context);
                msgDialog.setTitle("Rate " + appTitle);

                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(context);
                tv.setText("If you enjoy using " + appTitle + ", please take a moment to rate it. Thanks for your support!");
                tv.setWidth(240);
                tv.setPadding(4, 0, 4, 10);
                ll.addView(tv);

                Button b1 = new Button(context);
                b1.setText("Rate " + appTitle);
                b1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                	Intent intent = null;
                	// On an Amazon build, neither attempt creates an intent, so nothing launches
                	// and no toast shows, yet the dialog still closes and the flag is set.
                	final boolean isAmazonBuild = PackageRegistry.isAmazonBuild(context);
                	try{
                	    // The market: scheme is tried first; if startActivity throws, the web page
                	    // for the same package is tried instead.
                	    if(!isAmazonBuild){
                		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                	    }
                	    if(null != intent){
                		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                		// Activity.
                		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		context.startActivity(intent);
                	    }
                	}catch (Exception e1) {
                	    try{
                		if(!isAmazonBuild){
                		    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
        			}
                		if(null != intent){
                		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(intent);
                		}
        		    }catch (Exception e2) {
        			// The unavailable-store message is shown only when both attempts throw.
        			String notificationText = context.getResources().getString(StringIds.store_not_available);
                    		Toast.makeText(context, notificationText, Toast.LENGTH_LONG).show();
        		    }
			} 
                	msgDialog.dismiss();

                	// The never-again flag is written whether or not a store page actually opened.
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putBoolean("dontshowagain", true);
                	AppPreferences.commitEditor(editor);
                	
                	FlurryTracker.getInstance().logRatingDialogShown(context, "Rate");
                    }
                });
                ll.addView(b1);

                Button b2 = new Button(context);
                b2.setText("Remind me later");
                b2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                	SharedPreferences.Editor editor = prefs.edit();
                	// Only the count is reset and the first-launch time stays, so the count alone
                	// must climb back to the threshold.
                	editor.putLong("launch_count", 0);
                	AppPreferences.commitEditor(editor);
                	msgDialog.dismiss();
	    FlurryTracker.getInstance().logRatingDialogShown(context, "Remind me later");

                    }
                });
                ll.addView(b2);

                Button b3 = new Button(context);
                b3.setText("No, thanks");
                b3.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putBoolean("dontshowagain", true);
                	AppPreferences.commitEditor(editor);
                	msgDialog.dismiss();
	    FlurryTracker.getInstance().logRatingDialogShown(context, "No, thanks");

                    }
                });
                ll.addView(b3);
                msgDialog.setCustomView(ll);

                final Window dialogWindow = msgDialog.getWindow();
                final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The token and the attached-dialog type place this window over the window the
                // caller's token identifies. FLAG_ALT_FOCUSABLE_IM lets the window sit above the
                // input method instead of interacting with it.
                lp.token = token;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                dialogWindow.setAttributes(lp);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                msgDialog.show();

            }
        }
    }
    
    /**
     * Returns false only when it finds the never-again flag while the static flag is still set,
     * and clears the static flag at that moment; in every other case, including later calls, it
     * returns true.
     */
    public static boolean shouldShowPrompt(final Context context)
    {
	boolean showPrompt = true;
	if (gAppRaterEnabled)
	{
	    SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
	    if (prefs.getBoolean("dontshowagain", false))
	    {
		gAppRaterEnabled = false;
		showPrompt = false;
	    }
	}
	return showPrompt;
    }

	
}
