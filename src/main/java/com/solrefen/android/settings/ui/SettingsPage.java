/*
 * Picks which item array getPreferencesFor filters and returns.
 */
package com.solrefen.android.settings.ui;

public enum SettingsPage {
    PREDICTION,
    APPEARENCE,
    FUN_FACTORY,
    BOTTOM_ROW,
    PREDICTION_ADVANCED
}
