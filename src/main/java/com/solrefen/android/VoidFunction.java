/*
 * Adapts a no-argument callback to a dialog click listener: onClick ignores which dialog and which
 * button was clicked, so every button it is attached to runs the same callback.
 */
package com.solrefen.android;

import android.content.DialogInterface;

/**
 * A callback without arguments, run when a dialog button is clicked.
 */
public abstract class VoidFunction implements DialogInterface.OnClickListener {
    public abstract void callback();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback();
    }
}
