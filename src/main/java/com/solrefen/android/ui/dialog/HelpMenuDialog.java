/*
 * Help menu dialog attached to a caller-supplied window token, offering feedback, a tutorial and
 * three settings tabs. Each button dismisses the dialog before starting the feedback flow or an
 * activity. The settings buttons pass a tab label in the select_tab extra to SettingsMain. cancel
 * is overridden to record that the dialog ended by cancelling, and isCanceled exposes this to
 * callers after it closes.
 */
package com.solrefen.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.solrefen.android.AppIntents;
import com.solrefen.android.AppStyles;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.ui.tutorial.TutorialActivity;

public final class HelpMenuDialog extends Dialog
{
    private final IBinder windowToken;
    private boolean canceled;

    public HelpMenuDialog(final Context context, IBinder token)
    {
	// Window attributes are set in the constructor, so they are in place before the dialog is
	// shown.
	super(context, AppStyles.help_dialog_theme);
	windowToken = token;
	Window window = getWindow();
	LayoutParams params = window.getAttributes();
	params.height = LayoutParams.WRAP_CONTENT;
	params.width = LayoutParams.WRAP_CONTENT;
	// With the attached-dialog type, the token places this window over the window that the token
	// identifies.
	params.token = windowToken;
	params.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	window.setAttributes(params);
	window.addFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	// A touch outside goes through cancel(), so isCanceled then reports true.
	setCanceledOnTouchOutside(true);
    }
    
    @Override
    public final void cancel()
    {
	// The back key and outside touches reach this method, while the button handlers call dismiss()
	// and leave canceled false.
	canceled = true;
	super.cancel();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
	setContentView(LayoutIds.help_menu);

	Resources resources = getContext().getResources();

	Button feedbackLink = (Button)findViewById(ViewIds.help_feedback);
	feedbackLink.setText(resources.getString(StringIds.help_feedback_label));
	feedbackLink.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		AppIntents.sendFeedback(getContext());
		dismiss(); 
	    }
	});

	Button helpTutorialLink = (Button)findViewById(ViewIds.help_tutorial);
	// The tutorial button keeps the text from its layout, while the other buttons take theirs from
	// string resources.
	helpTutorialLink.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		openTutorial(); 
	    }
	});

	Button themesLink = (Button)findViewById(ViewIds.help_themes);
	themesLink.setText(resources.getString(StringIds.help_themes_label));
	themesLink.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		// This label is passed unchanged as the select_tab extra, so SettingsMain receives this
		// exact text.
		openSettingsTab("Appearance and sound"); 
	    }
	});

	Button languagesLink = (Button)findViewById(ViewIds.help_languages);
	languagesLink.setText(resources.getString(StringIds.help_languages_label));
	languagesLink.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		openSettingsTab("Languages"); 
	    }
	});

	Button layoutsLink = (Button)findViewById(ViewIds.help_prediction);
	layoutsLink.setText(resources.getString(StringIds.help_prediction_label));
	layoutsLink.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		openSettingsTab("Prediction and completion"); 
	    }
	});
    }

    protected final void openSettingsTab(String text)
    {
	// The dialog closes before the activity starts; FLAG_ACTIVITY_NEW_TASK lets startActivity work
	// when the dialog's context is not an Activity.
	dismiss();
	Intent intent = new Intent();
	intent.setClass(getContext(), SettingsMain.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.putExtra("select_tab", text);
	getContext().startActivity(intent);
    }

    protected final void openTutorial()
    {
	dismiss();
	Intent intent = new Intent();
	intent.setClass(getContext(), TutorialActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	getContext().startActivity(intent);
    }

    public final boolean isCanceled()
    {
        return canceled;
    }

}
