/*
 * Button action for a read-only review state that offers cancel and approve.
 */
package com.evvofen.android.internal.view;

final class ReviewDialogAction implements DialogButtonAction {
	
	final CorrectionDialogPresenter controller;

	ReviewDialogAction(CorrectionDialogPresenter controller) {
		this.controller = controller;
	}

	// Package-level entry point used by the presenter
	ReviewDialogAction(CorrectionDialogPresenter controller, byte unused) {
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
	 * Approval keeps the dialog open and asks the presenter to start correction; cancel only
	 * dismisses.
	 */
	public void onResult(boolean approved) {
		if (!approved)
			CorrectionDialogPresenter.dismissDialog(controller);
		else
			controller.startCorrection();
	}
}
