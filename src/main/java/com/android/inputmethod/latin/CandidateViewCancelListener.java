/*
 * Click handler for the popup's cancel button; it clears the candidate view's selection and closes
 * the popup.
 */
package com.android.inputmethod.latin;

import android.view.View;

final class CandidateViewCancelListener implements View.OnClickListener {
	final CandidateView view;

	CandidateViewCancelListener(CandidateView paramCandidateView) {
		this.view = paramCandidateView;
	}

	@Override
	public final void onClick(View paramView) {
		this.view.resetSelection();
	}
}
