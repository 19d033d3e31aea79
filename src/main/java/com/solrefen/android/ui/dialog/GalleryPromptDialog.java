/*
 * Shows a theme-choice dialog by reusing the message dialog layout: its buttons, icon and content
 * are hidden, and an inflated gallery prompt view takes their place. The user can apply one of the
 * checked theme options, open the theme gallery, or, only when a keyboard layout is already
 * stored, simply dismiss. Each of these paths saves the version code and sets cancelled to false
 * before dismiss(). Whether hasKeyboardLayout returns true when the dialog is created decides
 * which buttons and options appear.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.AppIntents;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;

/**
 * Dialog offering a choice of themes and a shortcut to the theme gallery.
 */
public final class GalleryPromptDialog extends TokenDialog
{
    /**
     * Instantiates a new gallery prompt dialog.
     *
     * @param context         the context
     * @param token           the token
     * @param dismissCallback the dismiss callback
     */
    public GalleryPromptDialog(final Context context, final IBinder token, final DismissCallback dismissCallback)
    {
        // TokenDialog takes the token and dismiss callback; this class adds only the content built
        // in onCreate.
        super(context, token, dismissCallback);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        // This layout supplies the dialog_content, dialog_icon and dialog_title views looked up
        // below, so it must be set first.
        setContentView(LayoutIds.message_dialog);
        secondButton.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        ViewGroup contentLayout = (ViewGroup) findViewById(ViewIds.dialog_content);
        contentLayout.removeAllViews();
        View innerView = LayoutInflater.from(getContext()).inflate(LayoutIds.gallery_prompt, null);
        innerView.findViewById(ViewIds.fallback_theme_option).setVisibility(View.GONE);
        innerView.findViewById(ViewIds.gallery_prompt_title).setVisibility(View.GONE);
        findViewById(ViewIds.dialog_icon).setVisibility(View.GONE);
        ((TextView)findViewById(ViewIds.dialog_title)).setText(((TextView)innerView.findViewById(ViewIds.gallery_prompt_title)).getText());
        // The title and the content each get 85% of the screen width, for example 918 px on a 1080
        // px display, with height wrapping the content.
        findViewById(ViewIds.dialog_title).setLayoutParams(new LinearLayout.LayoutParams((int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        innerView.setLayoutParams(new LinearLayout.LayoutParams((int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        innerView.findViewById(ViewIds.gallery_prompt_apply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // These views are looked up through the dialog at click time, after innerView has
                // been added to the content layout, so the ids resolve. The options are tested in
                // the order last, second last, fallback, and the first checked one is applied; if
                // none is checked, the click does nothing and the dialog stays open.
                if (((Checkable)(findViewById(ViewIds.last_theme_option))).isChecked())
                {
                    AppPreferences.setKeyboardLayout(ThemeInflater.lastThemeIndex, true);
                    AppPreferences.saveVersionCode(getContext());
                    cancelled = false;
                    dismiss();
                }
                else if (((Checkable)(findViewById(ViewIds.second_last_theme_option))).isChecked())
                {
                    AppPreferences.setKeyboardLayout(ThemeInflater.secondLastThemeIndex, true);
                    AppPreferences.saveVersionCode(getContext());
                    cancelled = false;
                    dismiss();
                }
                else if (((Checkable)(findViewById(ViewIds.fallback_theme_option))).isChecked())
                {
                    AppPreferences.setKeyboardLayout(ThemeInflater.fallbackThemeIndex, true);
                    AppPreferences.saveVersionCode(getContext());
                    cancelled = false;
                    dismiss();
                }
            }
        });
        
        Button dismissButton = (Button)innerView.findViewById(ViewIds.gallery_prompt_dismiss);
        if (AppPreferences.hasKeyboardLayout(getContext()))
        {
            // the dismiss button is only offered when a keyboard layout is already set
            dismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppPreferences.saveVersionCode(getContext());
                    cancelled = false;
                    dismiss();
                }
            });
        }
        else
        {
            // With no stored layout the user must pick a theme: the dismiss button, note and
            // separator are hidden, and the fallback option hidden earlier is shown again.
            dismissButton.setVisibility(View.GONE);
            innerView.findViewById(ViewIds.fallback_theme_option).setVisibility(View.VISIBLE);
            innerView.findViewById(ViewIds.gallery_prompt_note).setVisibility(View.GONE);
            innerView.findViewById(ViewIds.gallery_prompt_separator).setVisibility(View.GONE);
        }
        
        innerView.findViewById(ViewIds.gallery_prompt_open_gallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The gallery is opened first, then the same version-code and cancelled
                // bookkeeping as the apply path runs.
                AppIntents.openGallery(getContext());
                AppPreferences.saveVersionCode(getContext());
                cancelled = false;
                dismiss();
            }
        });
        contentLayout.addView(innerView);
        // forceLayout marks the content for a fresh layout pass now that its children were
        // replaced.
        contentLayout.forceLayout();
    }
}
