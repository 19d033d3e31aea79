/*
 * Implemented by TabletController, which builds one holder per side when it is first asked for it.
 */
package com.solrefen.tablet;

import android.view.View;

/** Gives each floating keyboard panel the row shown above its keys. */
public interface TopViewProvider {
    View getLeftView();

    View getRightView();

    View getFullView();
}
