/*
 * Button action for a state where editing, cancel and approve are all reported unavailable; a
 * non-approved result only dismisses the dialog through the presenter.
 */
package com.evvofen.android.internal.view;

final class CancelOnlyAction implements DialogButtonAction {

	final CorrectionDialogPresenter controller;

	CancelOnlyAction(CorrectionDialogPresenter controller) {
		this.controller = controller;
	}

	// Package-level entry point used by the presenter
	CancelOnlyAction(CorrectionDialogPresenter controller, byte unused) {
		this(controller);
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isCancelable() {
		return false;
	}

	public boolean isApprovable() {
		return false;
	}
	
	/**
	 * An approved result does nothing here.
	 */
	public void onResult(boolean approved) {
		if (!approved)
			CorrectionDialogPresenter.dismissDialog(controller);
	}
}
