package com.solrefen.android.settings.ui;

/**
 * Decides whether an object is accepted.
 */
public interface Filter {

    /**
     * Returns true when o should be kept.
     */
    boolean accept(Object o);

}
