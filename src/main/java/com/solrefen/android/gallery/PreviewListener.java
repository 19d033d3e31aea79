/*
 * Callback contract through which a preview load gets its Context and returns the loaded theme.
 */
package com.solrefen.android.gallery;

import android.content.Context;

import com.solrefen.android.keyboardtheme.KeyboardTheme;

public interface PreviewListener {

	void onPreviewLoaded(Integer keyId, KeyboardTheme k);

	Context getContext();
}
