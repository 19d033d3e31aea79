/*
 * Dismisses the currently open correction dialog when the phone starts ringing, and ignores any
 * other broadcast or phone state.
 */
package com.evvofen.android.internal.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class IncomingCallReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !intent.getAction().equals("android.intent.action.PHONE_STATE")) return;
		String state = null;
		// A missing state extra leaves state null, which the next check treats as not ringing.
		if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
			state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		}
		if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// call received
			CorrectionDialog currentDialog = CorrectionDialog.getCurrentDialog();
			if (currentDialog != null) {
				// Any error from dismissing is swallowed, so the receiver does not throw.
				try {
					currentDialog.dismiss();
				} catch (Throwable t) {
				}
			}
		}
	}
}
