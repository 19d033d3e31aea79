package com.solrefen.android.ui.installation;

/**
 * Activation state of this input method.
 */
public enum ActivationState {
    /**
     * The input method is not enabled.
     */
    NOT_ENABLED,
    /**
     * The keyboard is enabled but not the default one.
     */
    ENABLED_BUT_NOT_DEFAULT,
    /**
     * The keyboard is enabled and it is the default.
     */
    ENABLED_AND_SET_AS_DEFAULT
}
