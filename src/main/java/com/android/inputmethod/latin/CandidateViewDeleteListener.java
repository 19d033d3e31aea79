/*
 * Click handler for the popup's delete button: it passes the selected word to PredictorSettings,
 * asks the input method to resync suggestions, then clears the selection.
 */
package com.android.inputmethod.latin;

import android.view.View;

import com.solrefen.api.multiplexer.PredictorSettings;

final class CandidateViewDeleteListener implements View.OnClickListener {
	final CandidateView view;

	CandidateViewDeleteListener(CandidateView paramCandidateView) {
		this.view = paramCandidateView;
	}

	@Override
	public final void onClick(View paramView) {
		// With no selected word or no input method, nothing is added, but the selection is still
		// reset.
		if ((this.view.selectedWord != null) && (this.view.inputMethod != null)) {
			PredictorSettings.add(this.view.selectedWord.toString());
			if (this.view.inputMethod != null) {
				this.view.inputMethod.syncSuggestions();
			}
		}
		this.view.resetSelection();
	}
}
