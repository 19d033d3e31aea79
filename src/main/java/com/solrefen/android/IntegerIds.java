/*
 * Mirrors four R.integer ids read like those in ConfigIds; their units are not stated here.
 */
package com.solrefen.android;

/** Integer resource ids read by the code. */
public final class IntegerIds {
    public static final int burstWindow = R.integer.burstWindow;
    public static final int idleTimeout = R.integer.idleTimeout;
    public static final int suggestionDelay = R.integer.suggestionDelay;
    public static final int typingDelay = R.integer.typingDelay;
}
