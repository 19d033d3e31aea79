/*
 * Per-state button rules: which actions are offered, and what a result does.
 */
package com.evvofen.android.internal.view;

interface DialogButtonAction {
	public boolean isEditable();
	public boolean isCancelable();
	public boolean isApprovable();
	public void onResult(boolean approved);
}
