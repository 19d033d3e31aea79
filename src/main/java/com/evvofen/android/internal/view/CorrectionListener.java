/*
 * Receives the approved text, or notice that the dialog ended without it.
 */
package com.evvofen.android.internal.view;

public interface CorrectionListener {
	public void onTextApproved(final String text);
	public void onFinished();
}
