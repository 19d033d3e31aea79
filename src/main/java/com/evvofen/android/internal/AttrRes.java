/*
 * Declares an empty final class that defines no constants or members.
 */
package com.evvofen.android.internal;

public final class AttrRes {
}
