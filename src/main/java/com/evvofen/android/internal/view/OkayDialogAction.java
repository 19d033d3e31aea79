/*
 * Button action for a read-only state that offers both cancel and approve.
 */
package com.evvofen.android.internal.view;

final class OkayDialogAction implements DialogButtonAction {

	final CorrectionDialogPresenter controller;

	OkayDialogAction(CorrectionDialogPresenter controller) {
		this.controller = controller;
	}

	// Package-level entry point used by the presenter
	OkayDialogAction(CorrectionDialogPresenter controller, byte unused) {
		this(controller);
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isCancelable() {
		return true;
	}

	public boolean isApprovable() {
		return true;
	}
	
	/**
	 * Cancel dismisses and logs ButtonOkay; approval hands the loader's text to onTextApproved and
	 * dismisses with no button event logged.
	 */
	public void onResult(boolean approved) {
		if (!approved) {
			CorrectionDialogPresenter.dismissDialog(controller);
			CorrectionDialogPresenter.logButtonEvent(controller, "ButtonOkay", null, null);
		} else {
			final String text = controller.webCorrectionsLoader.getText();
			if (controller.callback != null) 
				controller.callback.onTextApproved(text);
			CorrectionDialogPresenter.dismissDialog(controller);
		}
	}
}
