/*
 * Builds the correction dialog for the given text, either as a normal app dialog or, when the
 * context is an input method service, as a full-screen dialog attached to the input view's window
 * token. The constructor links a CorrectionDialogPresenter to the layout's DialogFrame and sizes
 * the frame by orientation. It registers itself as cancel and dismiss listener and forwards to any
 * outside listeners. A static field tracks the dialog on screen, and dismiss logs how long it was
 * open.
 */
package com.evvofen.android.internal.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evvofen.android.internal.Animations;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Layouts;
import com.evvofen.android.internal.app.AppController;
import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.d.DpConverter;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.lib.EventLogger;

public class CorrectionDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * GingerItButtonView sets this on each click to whether the secondary button was pressed;
	 * being static, one value is shared by all dialogs.
	 */
	public static boolean fromSecondButton = false;

	/**
	 * The dialog on screen, set in show and cleared when the window detaches.
	 */
	private static CorrectionDialog current;
	
	private static final String TAG = CorrectionDialog.class.getName();

	protected CorrectionDialogPresenter controller;

	private CorrectionListener callback;

	private EventLogger tracker;
	
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Time of the last real show in milliseconds; stays 0 if show never ran, so dismiss then logs
	 * a duration of 0.
	 */
	private long startTime;

	public CorrectionDialog(Context context, LanguageSettings inputView, String text, CorrectionListener callback) {
		super(context, Animations.dialogTheme);

		boolean inIme = context instanceof InputMethodService;
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean android4 = isLegacyAndroid(Build.VERSION.SDK_INT, Build.VERSION.RELEASE);

		// Inside an input method, on releases not judged legacy, a translucent dialog bound to the
		// input view's token is shown and dismisses itself as soon as it appears.
		if (inIme && !android4 && inputView != null) {
			Dialog dialog = new Dialog(inputView.getView().getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp  = window.getAttributes();
			lp.token = inputView.getView().getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		AppController.init2(context.getApplicationContext());
		// Without a user id the anonymous user is created first; later corrections send its id.
		if (!Pref.getInstance().hasUserId())
			AppController.getInstance().createAnonymousUser(inputView);
		this.callback = callback;
		this.controller = new CorrectionDialogPresenter(context, this, text, inputView, callback);

		setContentView(Layouts.correctionDialog);
		DialogFrame frame = (DialogFrame)findViewById(IdRes.dialogFrame);
		frame.setController(controller);
        frame.setHidden(inIme);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = .5f;
        // Inside an input method the dialog fills the screen from the top and uses the input
        // view's window token, so inputView must be non-null here; otherwise only the dialog
        // animation is set.
        if (inIme) {
            lp.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.token = inputView.getView().getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			if (!android4)
				window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			Log.d(TAG, "create token="+lp.token);
			Log.d(TAG, "create - token ="+frame.getWindowToken());
        } else {
            lp.windowAnimations = Animations.dialogAnimation;
        }

		window.setAttributes(lp);

		// Portrait inside an input method offsets the frame by the input view height plus 25 dp (a
		// 600 px view with 25 dp as 50 px gives 650); portrait elsewhere uses 320 dp.
		if (isLandscape)
			frame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		else {
			if (inIme)
				frame.setTopOffset(inputView.getView().getHeight() + DpConverter.toPixels(context, 25.0F));
			else
				frame.getLayoutParams().height = DpConverter.toPixels(context, 320.0F);
		}

		controller.bindDialogView(frame);

		// super is called because the overridden setters only store outside listeners, which the
		// dialog's own handlers call afterwards.
		super.setOnCancelListener(this);
		super.setOnDismissListener(this);
	}

	/** Puts the dialog on the window of the input method ime (its token). */
	public final void attachTo(InputMethodService ime) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.token = ime.getWindow().getWindow().getDecorView().getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		getWindow().setAttributes(lp);
	}

	public final void setTracker(EventLogger tracker) {
		this.tracker = tracker;
		controller.setStatsListener(tracker);
	}

	@Override
	public void show() {
		// A show while already visible neither resets the start time nor reloads.
		if (!isShowing()) {
			startTime = System.currentTimeMillis();
			super.show();
			controller.reload();
			current = this;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		current = null;
	}

	protected static CorrectionDialog getCurrentDialog() {
		return current;
	}

	@Override
	public void dismiss() {
		long diff = 0;
		if (startTime > 0)
			diff = System.currentTimeMillis() - startTime;

		super.dismiss();

		controller.isCorrectionsReady();
		if (tracker != null)
			tracker.logEvent(diff, "ReviewMode", null);
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}
	
	/**
	 * SDK 16 and below count as legacy, except 16 with a third version part of 2 or more: "4.1.2"
	 * becomes parts [4,1,2], update 2, so false; "4.1" or an unparsable part keeps update 0 and
	 * returns true.
	 */
	private static boolean isLegacyAndroid(int sdk, String version) {
		if (sdk > 16)
			return false;
		if (sdk == 16) {
			version = version.trim().replace('.', '_');
			String[] parts = version.split("_");
			int update = 0;
			if (parts.length >= 3) {
				try {
					update = Integer.parseInt(parts[2]);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (update >= 2) 
				return false;
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel on a dialog is followed by dismiss, so isCorrectionsReady can run several times
		// for one close.
		if (callback != null)
			callback.onFinished();
		if (cancelListener != null)
			cancelListener.onCancel(dialog);
		controller.isCorrectionsReady();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
		controller.isCorrectionsReady();
	}
}
