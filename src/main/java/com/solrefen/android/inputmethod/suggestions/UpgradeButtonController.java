/*
 * Shows and hides an upgrade button with slide animations and opens the upgrade flow when it is
 * tapped. showUpgradeButton sets text and click handling, animates the button in, marks the
 * preference and posts message 2 to UpgradeButtonHandler after hideDelayMillis. hideUpgradeButton
 * animates it out, removes that pending message and raises the delay for later shows from 60 to
 * 180 seconds. isShowing keeps repeated show calls from posting more messages.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.solrefen.android.AppIntents;
import com.solrefen.android.R;
import com.solrefen.android.settings.preferences.AppPreferences;

public final class UpgradeButtonController implements View.OnClickListener {
	
	private boolean isShowing;
	private String buttonText;
	private long shownAtMillis;
	private long hideDelayMillis;
	private AItypeCandidateView candidateView;
	private UpgradeButtonHandler handler;

	Button button;

	UpgradeButtonController(AItypeCandidateView candidateView, Button button) {
		this.candidateView = candidateView;
		this.button = button;
		buttonText = candidateView.getResources().getString(R.string.upgrade_button_text);
		hideDelayMillis = 60000L;
		handler = new UpgradeButtonHandler(this);
	}
	
	/**
	 * Mode 1 slides the button in, mode 2 slides it out, and any other value does nothing; each
	 * animation lasts 500 ms.
	 */
	private void animateVisibility(int show) {
		Animation anim = null;
		switch (show) {
			case 0:
				break;
			case 1:
				anim = AnimationUtils.makeInAnimation(candidateView.getContext(), false);
				break;
			case 2:
				anim = AnimationUtils.makeOutAnimation(candidateView.getContext(), true);
				break;
			default:
				break;
		}

		if(anim != null) {
			final int v = show;
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Making the button visible at the start lets a hidden button appear while
					// sliding in.
					button.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					button.setVisibility(v == 2 ? View.GONE : View.VISIBLE); // Hide only at the end of the hide animation
				}
			});
			button.startAnimation(anim);
		}
	}

	
	public void hideUpgradeButton(){
		isShowing = false;
		animateVisibility(2);
		hideDelayMillis = 180000L; // 3 minutes
		
		// Cancels the message posted by showUpgradeButton, if one is still pending.
		if(handler.hasMessages(2))
			handler.removeMessages(2);
	}
	
	public void showUpgradeButton(){
		// A second call while the button is showing would post a second delayed message, so it
		// returns early.
		if (isShowing)
			return;		
		isShowing = true;
		
		button.setOnClickListener(this);
		
		// Clears any compound drawables so the button shows only its text.
		button.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		
		button.setText(buttonText);
		

		// Animate the upgrade button and if it is animated in, set the timer
		animateVisibility(1);

		if (isShowing) {
			shownAtMillis = System.currentTimeMillis();
		}
		
		AppPreferences.markUpgradeButtonShowed();
		
		handler.sendMessageDelayed(handler.obtainMessage(2), hideDelayMillis);
	}


	@Override
	public void onClick(View v) {
    	AppIntents.showDialogOrUpgrade(v.getContext(), v.getApplicationWindowToken(), "candidateUpgradeButton");
	}	


}
