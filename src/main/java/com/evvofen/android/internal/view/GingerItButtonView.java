/*
 * Button view that opens the correction dialog on click and writes approved text back through the
 * ImeTextContext. A click checks that the input view and text context are set, blocks further
 * clicks on that button for delayMillis, records which button was pressed and shows a new
 * CorrectionDialog with this view as its listener. onTextApproved disables the buttons and
 * onFinished enables them again.
 */
package com.evvofen.android.internal.view;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.settings.InputMethodSettings;
import com.evvofen.android.internal.lib.EventLogger;

public class GingerItButtonView extends LinearLayout implements View.OnClickListener, CorrectionListener {

	public static final String TAG = GingerItButtonView.class.getName();

	private Button primaryButton;
	private Button secondaryButton;

	private InputMethodSettings inputSettingsView;
	private EventLogger tracker;
	private int clickCount;

	private static boolean debugLogging = true;
	private static long delayMillis = 1000;

	public static boolean attachTextContext = true;

	protected GingerItButtonView() {
        super(null);
	}

	@Override
	public void onClick(View view) {
		// Each missing setup step shows a long toast and aborts the click before anything else
		// happens.
		if (inputSettingsView.getView() == null) {
			Toast.makeText(getContext(),
					"Unable to open correction dialog. "
							+ "Did you forgot to call GingerKeyboardSettings.setInputView() ?", Toast.LENGTH_LONG).show();
			return;
		}
		if (inputSettingsView.getView2() == null) {
			Toast.makeText(getContext(),
					"Unable to open correction dialog. "
							+ "Did you forgot to call GingerKeyboardSettings.setImeTextContext ?", Toast.LENGTH_LONG).show();
			return;
		}

		final GingerItButtonView view_ = this;
		// Removing the listener and restoring it after delayMillis (1000 ms) drops repeated taps
		// on the same button within a second.
		view.setOnClickListener(null);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setOnClickListener(view_);
			}
		}, delayMillis);

		if (secondaryButton != null && view == secondaryButton)
			CorrectionDialog.fromSecondButton = true;
		else
			CorrectionDialog.fromSecondButton = false;

		final ImeTextContext context = inputSettingsView.getView2();
		inputSettingsView.prepareTextContext();
			
		final String text = context.getInputText();
		// With no input text nothing is logged or shown, but the listener still comes back only
		// after the delay.
		if (text == null)
			return;

		tracker.logEvent("ButtonGingerIt", Pref.getInstance().getBuildTag(), null);

		clickCount++;

		if (debugLogging)
			Log.d(TAG, "onClick 0 - token = " + inputSettingsView.getView().getWindowToken());
		final CorrectionDialog gingerDialog = new CorrectionDialog(getContext(), inputSettingsView, text, this);
		// The dialog gets the tracker only while attachTextContext is true; otherwise its dismiss
		// logs nothing.
		if (attachTextContext)
			gingerDialog.setTracker(tracker);
		gingerDialog.show();
	}

	@Override
	public final void onTextApproved(String text) {
		setButtonsEnabled(false);
		// Buttons stay disabled even for empty text; only onFinished enables them again.
		if (text == null || text.length() == 0)
			return;
		final ImeTextContext context = inputSettingsView.getView2();
		inputSettingsView.prepareTextContext();
		context.setText(text);
	}

	@Override
	public final void onFinished() {
		setButtonsEnabled(true);
	}

	private void setButtonsEnabled(boolean enabled) {
		if (primaryButton != null)
			primaryButton.setEnabled(enabled);
		if (secondaryButton != null)
			secondaryButton.setEnabled(enabled);
	}
}
