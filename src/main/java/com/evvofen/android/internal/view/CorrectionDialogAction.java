/*
 * Button action for the editable correction state: editing and cancel are offered, approve is
 * reported unavailable.
 */
package com.evvofen.android.internal.view;

final class CorrectionDialogAction implements DialogButtonAction {

	final CorrectionDialogPresenter controller;

	CorrectionDialogAction(CorrectionDialogPresenter controller) {
		this.controller = controller;
	}

	// Package-level entry point used by the presenter
	CorrectionDialogAction(CorrectionDialogPresenter controller, byte unused) {
		this(controller);
	}

	public boolean isEditable() {
		return true;
	}

	public boolean isCancelable() {
		return true;
	}

	public boolean isApprovable() {
		return false;
	}
	
	/**
	 * Cancel tells the listener it finished, dismisses and logs the cancel; approval hands the
	 * loader's current text to onTextApproved, then dismisses and logs the approval. In both
	 * branches the listener is called before dismissDialog.
	 */
	public void onResult(boolean approved) {
		if (!approved) {
			if (controller.callback != null)
				controller.callback.onFinished();
			CorrectionDialogPresenter.dismissDialog(controller);
			CorrectionDialogPresenter.logButtonEvent(controller, "ButtonCorrectionCancel", null, null);
		} else {
			final String text = controller.webCorrectionsLoader.getText();
			if (controller.callback != null)
				controller.callback.onTextApproved(text);
			CorrectionDialogPresenter.dismissDialog(controller);
			CorrectionDialogPresenter.logButtonEvent(controller, "ButtonCorrectionApprove", null, null);
		}
	}
}
