/*
 * Callback that hands a listener the FontFamily chosen in a selection.
 */
package com.solrefen.android.ui.controls.callbacks;

import com.solrefen.keyboard.keys.FontFamily;

public interface ImageSelectionListener {
    void onImageSelected(FontFamily fontFamily);
}
