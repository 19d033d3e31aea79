/*
 * Kinds of settings rows; getSummary builds text for VOLUME, SLIDER and LIST, and isDelimiter
 * tests CATEGORY_DELIMITER.
 */
package com.solrefen.android.settings.ui;

public enum PreferenceType {
    TEXT_ONLY("textOnly"),
    CHECKBOX("checkbox"),
    LIST("list"),
    SLIDER("slider"),
    COLOR("color"),
    CATEGORY_DELIMITER("delimiter"),
    PICTURE_SELECTION("picture"),
    VOLUME("volume"),
    PREFERENCE_SCREEN("preferenceScreen"),
    PREFERENCE_SWITCH("switch");
    private String label;
    PreferenceType(String label) {
        this.label = label;
    }

}
