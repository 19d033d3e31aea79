/*
 * Button handler that opens a text correction dialog for the current input. A tap disables the
 * button for one second, then either shows a promo dialog whose button calls runGinger through
 * GingerCancelListener, or calls runGinger directly. runGinger needs the service, the settings
 * object and the callback all still alive, plus non-null input text from the settings' second
 * view; it logs the tap to two trackers, then attaches and shows the dialog. All three
 * collaborators are held weakly, so if any of them has been collected the flow does nothing.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.PromoMessage;
import com.solrefen.android.ui.dialog.DialogHelper;
import com.android.inputmethod.latin.LatinIME;
import com.evvofen.android.analytics.GingerAnalytics;
import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.lib.EventLogger;
import com.evvofen.android.internal.settings.InputMethodSettings;
import com.evvofen.android.internal.view.CorrectionDialog;
import com.evvofen.android.internal.view.CorrectionListener;

import java.lang.ref.WeakReference;

public final class GingerClickListener implements View.OnClickListener {
    /**
     * Weak references, so this listener never extends the lifetime of the service, the settings or
     * the callback.
     */
    private final WeakReference controllerRef;
    private final DialogInterface.OnClickListener dismissListener = new GingerConfirmListener(this);
    private final WeakReference imeRef;
    private final WeakReference resultRef;

    public GingerClickListener(LatinIME ime, InputMethodSettings settings, CorrectionListener callback) {
        imeRef = new WeakReference(ime);
        controllerRef = new WeakReference(settings);
        resultRef = new WeakReference(callback);
    }

    @Override
    public final void onClick(View v) {
        v.setEnabled(false);
        // re-enable the button after a short delay to avoid repeated taps
        v.postDelayed(new EnableViewRunnable(this, new WeakReference(v)), 1000);
        LatinIME ime = (LatinIME) imeRef.get();
        if (ime != null) {
            PromoMessage promo = PromoMessage.GINGER_EXPLANATION_POPUP;
            boolean promoShown = false;
            // When isShown is true, the promo dialog is shown instead of calling runGinger here,
            // and the correction flow then starts only from that dialog's button.
            if (promo.isShown()) {
                DialogHelper.showDialogWithToken(ime, v, new GingerCancelListener(this), ime.getResources().getString(promo.getPrimaryFlag()), ime.getResources().getString(promo.getSecondaryFlag()), ime.getResources().getString(StringIds.popup_button_text), null, 0, false);
                promoShown = true;
                promo.reload();
            }
            if (!promoShown) {
                runGinger();
            }
        }
    }

    final void runGinger() {
        LatinIME ime = (LatinIME) imeRef.get();
        if (ime != null) {
            InputMethodSettings settings = (InputMethodSettings) controllerRef.get();
            if (settings != null) {
                CorrectionListener callback = (CorrectionListener) resultRef.get();
                if (callback != null) {
                    // Static flag on the dialog class, cleared on every run started from this
                    // button.
                    CorrectionDialog.fromSecondButton = false;
                    CharSequence text = settings.getView2().getInputText();
                    // Null text ends the flow silently, after the flag has already been cleared.
                    if (text != null) {
                        CorrectionDialog dialog = new CorrectionDialog(ime, settings, text.toString(), callback);
                        ime.trackEvent("ButtonGingerIt", Pref.getInstance().getBuildTag(), null);
                        // The dialog's own events go to the same analytics as the button event.
                        dialog.setTracker(new EventLogger() {
                            public void logEvent(long time, String name, String label) {
                                GingerAnalytics.getInstance(ime).sendTiming("Keyboard", time, name, label);
                            }

                            public void logEvent(String name, String label, Long value) {
                                ime.trackEvent(name, label, value);
                            }
                        });
                        // The editor's package name, field name and field id go into the click
                        // log.
                        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
                        FlurryTracker.getInstance().logGingerClicked(ime, editorInfo.packageName, editorInfo.fieldName, editorInfo.fieldId);
                        // attachTo runs before show, so the dialog is bound to the service when it
                        // appears.
                        dialog.attachTo(ime);
                        dialog.show();
                    }
                }
            }
        }
    }
}
