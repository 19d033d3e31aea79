package com.solrefen.android.settings.ui;

import android.os.Bundle;

/**
 * Receives results as a message type, a key, or a key with extras.
 */
public interface ResultListener {

    void onMessage(int type, Bundle extras);

    void onKey(String key);

    void onKeyMessage(String key, Bundle extras);

    /**
     * Closes the screen named by key without a result, as onKey does.
     */
    default void closeScreen(String key) {
        onKey(key);
    }

    /**
     * Reports the screen named by key as done, with its extras, as onKeyMessage does.
     */
    default void trackEvent(String key, Bundle extras) {
        onKeyMessage(key, extras);
    }

}
