/*
 * Declares a final class with no fields or methods.
 */
package com.android.inputmethod.latin;

public final class LanguagePackDialogs {
}
