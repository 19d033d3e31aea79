/*
 * Mirrors the dialog-appear animation id from R.anim under one name.
 */
package com.solrefen.android;

/** Anim resource ids read by the code. */
public final class AnimRes {
    public static final int dialogAppear = R.anim.dialog_appear;
}
