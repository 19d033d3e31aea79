/*
 * Its one method is called by MoreKeysPopup whenever that window is dismissed.
 */
package com.solrefen.tablet;

/** Hears that a popup was closed. */
public interface PopupListener {
    void onPopupClosed();
}
