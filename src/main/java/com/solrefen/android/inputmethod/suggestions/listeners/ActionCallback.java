/*
 * Single-method callback for running an action that takes no arguments and returns nothing.
 */
package com.solrefen.android.inputmethod.suggestions.listeners;

public interface ActionCallback {
    void onAction();
}
