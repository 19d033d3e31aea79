package com.solrefen.android.settings.ui;

import android.os.Bundle;

/**
 * Receives results as a message type, a key, or a key with extras.
 */
public interface ResultListener {

    void onMessage(int type, Bundle extras);

    void onKey(String key);

    void onKeyMessage(String key, Bundle extras);

}
