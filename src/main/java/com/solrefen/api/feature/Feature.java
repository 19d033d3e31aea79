/*
 * Lists the features the code can refer to as enum constants; their declaration order fixes each
 * constant's ordinal value.
 */
package com.solrefen.api.feature;

/**
 * Enumerates the available features
 */
public enum Feature {
    PREDICTION,
    EMOJI,
    SERVER_PREDICTION,
    AUTO_CORRECTION,
    MYTYPE,
    AUTO_TEXT,
    VOICE_RECOGNITION,
    KEYBOARD_RESIZABLE,
    SHOW_TOP_ROW,
    SHOW_HINTS,
    THEME_SELECTION,
    RATE_THE_KEYBOARD,
    ENGLISH_INTERNAL,
    HACK_PROOFING, CUSTOM_BOTTOM_ROW, GINGER_SUPPORT, FLURRY_SUPPORT, LANGUAGE_LIST_DOWNLOAD_BUTTON, AUTO_CORRECTION_SOUND
}
