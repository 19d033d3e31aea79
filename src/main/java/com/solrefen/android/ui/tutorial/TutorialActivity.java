/*
 * Shows the keyboard tutorial layout through the base window's initialize step, and gives a click
 * handler that sends message 14 to the base class's onMessage with no payload.
 */
package com.solrefen.android.ui.tutorial;

import android.os.Bundle;
import android.view.View;

import com.solrefen.android.R;
import com.solrefen.android.ui.AItypeUIWindowBase;

/**
 * How to use the keyboard, with a way to the tutorial videos.
 */
public class TutorialActivity extends AItypeUIWindowBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.tutorial_window);
    }

    /** Message 14 opens the video channel. */
    public void openVideos(View view) {
        onMessage(14, null);
    }
}
