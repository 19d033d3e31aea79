/*
 * Callbacks a background loader makes once loading succeeds or fails.
 */
package com.solrefen.a.loader;

public interface LoadListener {
    public void onLoaded(long loadMillis, SupportLevel level);

    public void onException(Exception ex);
    public void onErrorMessage(String msg);
}
