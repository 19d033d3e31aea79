/*
 * Contract for an object that reports whether it is active and can be deactivated.
 */
package com.android.inputmethod.latin;

public interface Confirmable {
    public boolean isActive();

    public void deactivate();
}
