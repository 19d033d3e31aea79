/*
 * Asked before an explanation overlay closes, to allow or refuse it.
 */
package com.solrefen.android.ui.controls;

/**
 * Decides whether an explanation overlay may be dismissed now.
 */
public interface DismissGuard {

    boolean canDismiss();

}
