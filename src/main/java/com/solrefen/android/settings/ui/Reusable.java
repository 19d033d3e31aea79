package com.solrefen.android.settings.ui;

/**
 * Marker interface without members.
 */
public interface Reusable {

}
