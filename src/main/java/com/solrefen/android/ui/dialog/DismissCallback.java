/*
 * Called by TokenDialog after the dialog is dismissed, at most once.
 */
package com.solrefen.android.ui.dialog;

public interface DismissCallback {

    void onDismissed();

}
