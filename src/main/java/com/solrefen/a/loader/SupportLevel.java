/*
 * How fully a loaded language is supported, passed to LoadListener.onLoaded.
 */
package com.solrefen.a.loader;

public enum SupportLevel {
    FULL_SUPPORT,
    PARTIAL_SUPPORT,
    UNSUPPORTED
}
